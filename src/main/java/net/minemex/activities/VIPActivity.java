/*
 * Lets the user buy the VIP subscription through a BillingProcessor and then has the server check
 * the purchase. onCreate reads the "oAuth" token from the intent, creates and initializes the
 * processor, and wires the button to subscribe to the VIP product. When billing reports a
 * purchase, onProductPurchased passes its purchase token to postPurchase, which POSTs the user's
 * email, the sku type and the token to UserCheckPurchase with the oAuth token as Authorization. A
 * successful status stores the VIP flag and token in shared preferences. Every result dialog, the
 * network error dialog and the back button all return to MainActivity carrying the same oAuth
 * extra.
 */
package net.minemex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minemex.R;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Set from the "oAuth" extra; it becomes the Authorization header of the purchase check and is
     * passed back to MainActivity on each exit path.
     */
    public String oAuthSK;
    /**
     * Created in onCreate and released in onDestroy, and onActivityResult needs it to be set.
     */
    public BillingProcessor billingProcessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        // If an intent exists but has no "oAuth" extra, oAuthSK is simply null from here on.
        if (getIntent() != null) {
            oAuthSK = getIntent().getStringExtra("oAuth");
        }else{
            AppWidgets.SKToast(this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.putExtra("oAuth", oAuthSK);
            startActivity(intent);
            finish();
        }

        // initialize() starts the billing connection, and onBillingInitialized is called once it
        // is ready.
        billingProcessor =  BillingProcessor.newBillingProcessor(getApplicationContext(), getString(R.string.app_rsa_key), "YOUR_MERCHANT_ID", this);
        billingProcessor.initialize();

        Button buy_btn = findViewById(R.id.vip_active_btn);

        buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product id is "net.minemex." followed by the sku_vip_ship string; the flow
                // reports back through onActivityResult, then onProductPurchased or
                // onBillingError.
                billingProcessor.subscribe(VIPActivity.this,"net.minemex." + getString(R.string.sku_vip_ship));
            }
        });

    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {

        // Only the purchase token reaches the server, tagged "is_vip", and the server's status
        // reply decides which dialog appears.
        String vip_token = details.purchaseInfo.purchaseData.purchaseToken;
        postPurchase("is_vip", vip_token);

    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // A billing error only shows a 2500 ms info toast and keeps this screen open, so the user
        // can press the button again.
        AppWidgets.SKToast(this, getApplicationContext(), getString(R.string.purchase_uncomplete), "info", 2500);

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Posts type as "is_sku" and token as "token", along with the stored email, and the reply's
     * "status" field chooses one of four dialogs, each leading back to MainActivity.
     */
    public void postPurchase(final String type, final String token) {

        // The progress dialog shown here is hidden first thing in both the success and error
        // listeners.
        AppWidgets.progressDialog("show", this);
        SharedPreferences preferences = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
        final String url    = getString(R.string.api_url) + "UserCheckPurchase";
        RequestQueue queue  = AppWidgets.getRequestQueue(this);

        Map<String, Object> params = new HashMap<>();
        // The empty-string default means a missing stored email is sent as empty text rather than
        // making requireNonNull throw.
        params.put("usermail", Objects.requireNonNull(preferences.getString(Keys.PREF_ISMAIL, "")));
        params.put("is_sku", type);
        params.put("token", token);

        // The JSONObject built from the map becomes the POST body.
        JSONObject req_data = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, req_data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppWidgets.progressDialog("hide", VIPActivity.this);

                try {
                    
                    FancyGifDialog.Builder dialog;

                    // Success is matched with contains and the other statuses with equals, in
                    // order, so "PaymentSuccess" takes this branch and any unmatched status gets
                    // the generic error dialog.
                    if (response.getString("status").contains("Success")){

                        SharedPreferences.Editor editor = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit();
                        // Preferences change only in this branch; the VIP flag and the purchase
                        // token are saved together.
                        editor.putBoolean(Keys.PREF_ISVIP, true);
                        editor.putString(Keys.PREF_TOKEN, token);
                        editor.apply();

                        dialog = new FancyGifDialog.Builder(VIPActivity.this)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.purchase_complete_vip))
                                    .setPositiveBtnText(getString(R.string.ok))
                                    .setPositiveBtnBackground("#558B2F")
                                    .setGifResource(R.drawable.gif_success)
                                    .isCancellable(true)
                                    .OnPositiveClicked(new FancyGifDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            // All four result dialogs lead out the same way: open
                                            // MainActivity with the token and finish this screen.
                                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                            intent.putExtra("oAuth", oAuthSK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                    }else if (response.getString("status").equals("Failed")){

                        dialog = new FancyGifDialog.Builder(VIPActivity.this)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.purchase_fake))
                                    .setPositiveBtnText(getString(R.string.ok))
                                    .setPositiveBtnBackground("#558B2F")
                                    .setGifResource(R.drawable.gif_angry)
                                    .isCancellable(true)
                                    .OnPositiveClicked(new FancyGifDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                            intent.putExtra("oAuth", oAuthSK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                    }else if (response.getString("status").equals("Banned")){

                        dialog = new FancyGifDialog.Builder(VIPActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.user_banned))
                                .setPositiveBtnText(getString(R.string.ok))
                                .setPositiveBtnBackground("#558B2F")
                                .setGifResource(R.drawable.gif_angry)
                                .isCancellable(true)
                                .OnPositiveClicked(new FancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                        intent.putExtra("oAuth", oAuthSK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                    }else{

                        dialog = new FancyGifDialog.Builder(VIPActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.something_went_wrong))
                                .setPositiveBtnText(getString(R.string.ok))
                                .setPositiveBtnBackground("#558B2F")
                                .setGifResource(R.drawable.gif_crying)
                                .isCancellable(true)
                                .OnPositiveClicked(new FancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                        intent.putExtra("oAuth", oAuthSK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }

                    // Each branch only configures a builder, and this single build() call displays
                    // whichever dialog was chosen.
                    dialog.build();

                } catch (JSONException e) {
                    // A reply with no status field ends here after the progress dialog is already
                    // hidden, so no result dialog appears.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure also ends in MainActivity, but the local VIP flag is left
                // untouched.
                AppWidgets.progressDialog("hide", VIPActivity.this);

                new FancyGifDialog.Builder(VIPActivity.this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.server_offline))
                        .setPositiveBtnText(getString(R.string.ok))
                        .setPositiveBtnBackground("#558B2F")
                        .setGifResource(R.drawable.gif_crying)
                        .isCancellable(true)
                        .OnPositiveClicked(new FancyGifDialogListener() {
                            @Override
                            public void OnClick() {
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                intent.putExtra("oAuth", oAuthSK);
                                startActivity(intent);
                                finish();
                            }
                        }).build();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                // Unlike the splash request, this one authorizes with the token received from the
                // intent.
                params.put("Authorization", oAuthSK);
                return params;
            }
        };

        // Volley's DefaultRetryPolicy takes an initial timeout of 0 ms, one retry and the default
        // backoff multiplier; the retry's timeout stays 0 because 0 + 0 × multiplier is 0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);

    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity with the token instead of relying on whatever is below
        // this activity in the back stack.
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.putExtra("oAuth", oAuthSK);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor handles billing results first, and only results it does not claim reach
        // the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Checks for null so destruction still works if the processor was never created.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

}
