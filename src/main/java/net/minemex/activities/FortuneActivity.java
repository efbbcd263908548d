/*
 * Runs the fortune home screen. A main content panel and a fragment frame take turns being
 * visible, and a coin balance is loaded from the server and topped up through in-app purchases.
 * onCreate reads the "oAuth" token extra, sets up billing, and shows the send buttons only once
 * storage read permission is held. Send and list fragments go into the frame through showFrame.
 * Back, the toolbar arrow and the home tab return through hideFrame, which refetches the user
 * info. A coin purchase passes from the picker dialog to callBilling, then the billing processor,
 * onActivityResult, onProductPurchased and postPurchase, and a server "Success" refreshes the
 * balance through getUserInfo.
 */
package net.minemex.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minemex.R;
import net.minemex.fragments.FragmentFortuneList;
import net.minemex.fragments.FragmentFortuneSend;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the billing handler so that the billing processor created in onCreate reports
 * initialization, completed purchases and errors back to this activity.
 */
@SuppressWarnings("ALL")
public class FortuneActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both places must use this same constant.
     */
    public static final int READ_EXTERNAL_STORAGE = 0;
    /**
     * Hosts the send and list fragments. Its visibility is the only record of whether a fragment
     * is showing, and back handling, the toolbar arrow and the home tab all read it.
     */
    public FrameLayout frameLayout;
    /**
     * Main panel; showFrame and hideFrame always set it to the opposite visibility of frameLayout.
     */
    public RelativeLayout relativeLayout;
    public TextView toolbarTitle;
    public BillingProcessor billingProcessor;
    /**
     * oAuthSK comes from the "oAuth" intent extra and is sent as the Authorization header on every
     * request; it is null when the extra is absent. user_mail is read from preferences in
     * onCreate. user_name and user_coin are only written by getUserInfo.
     */
    public String oAuthSK, user_mail, user_coin, user_name;

    /**
     * Static wrappers over the private hideFrame and showFrame, so code holding a FortuneActivity
     * reference can switch between panel and frame.
     */
    public static void hideFrameFor(FortuneActivity ctx) {
        ctx.hideFrame();
    }

    public static void showFrameFor(FortuneActivity ctx, String text) {
        ctx.showFrame(text);
    }

    public static FrameLayout getFrameLayout(FortuneActivity ctx) {
        return ctx.frameLayout;
    }

    /**
     * Returns whatever onCreate stored, possibly null.
     */
    public static String getOAuthSK(FortuneActivity ctx) {
        return ctx.oAuthSK;
    }

    /**
     * Order matters here. The frame is set to GONE before the home tab is selected, so when the
     * selection reaches the navigation listener, its home case sees a hidden frame and does not
     * call hideFrame again. The call to getUserInfo then refreshes name and coins on every return
     * to the main panel.
     */
    private void hideFrame() {
        toolbarTitle.setText(getString(R.string.main_fortune));
        frameLayout.removeAllViews();
        frameLayout.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.VISIBLE);
        BottomNavigationView bottomNavigationView = findViewById(R.id.fortune_navigation);
        bottomNavigationView.setSelectedItemId(R.id.nav_fortune_home);
        getUserInfo();
    }

    /**
     * Only swaps visibility and the title. Callers commit the fragment transaction into
     * fortune_frame first.
     */
    private void showFrame(String text) {
        toolbarTitle.setText(text);
        frameLayout.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While a fragment is shown, back returns to the main panel; only from the main panel does
        // it close the activity.
        if (frameLayout.getVisibility() == View.VISIBLE) {
            hideFrame();
        } else {
            super.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune);

        // Views and billing are bound only in this branch; the else branch shows an error toast
        // and finishes.
        if (getIntent() != null) {
            oAuthSK = getIntent().getStringExtra("oAuth");
            frameLayout = findViewById(R.id.fortune_frame);
            toolbarTitle = findViewById(R.id.toolbar_fortune_title);
            relativeLayout = findViewById(R.id.fortune_main_content);
            // The billing processor gets the RSA key resource and this activity as handler.
            // initialize() starts the connection, and completion is reported later through
            // onBillingInitialized.
            billingProcessor = BillingProcessor.newBillingProcessor(FortuneActivity.this,
                    getString(R.string.app_rsa_key),
                    "YOUR_MERCHANT_ID",
                    this);
            billingProcessor.initialize();
        } else {
            AppWidgets.SKToast(this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 2500);
            finish();
        }

        // Same preferences file and mail key as the recent-tab handler and postPurchase.
        SharedPreferences sharedPreferences = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
        // An empty string is used when no mail is stored, and the UserInfo query then asks for an
        // empty mail.
        user_mail = sharedPreferences.getString(Keys.PREF_ISMAIL, "");

        // On API 23 and up, this asks for the permission if it is missing; otherwise it only
        // updates the welcome text and hides itself. Below API 23 the click does nothing, but the
        // button is already hidden in that case.
        final Button buttonPermission = findViewById(R.id.btn_fortune_permission);
        buttonPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                READ_EXTERNAL_STORAGE);
                    } else {
                        TextView welcomeText = findViewById(R.id.fortune_welcome_text);
                        welcomeText.setText(getString(R.string.fortune_permission_success));
                        buttonPermission.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Sets the initial layout. With permission granted, or below API 23 where runtime checks
        // do not apply, the send buttons show and the permission button hides. Without permission
        // only the permission button remains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                final RelativeLayout buttonsLayout = findViewById(R.id.fortune_buttons_content);
                buttonsLayout.setVisibility(View.VISIBLE);
                TextView welcomeText = findViewById(R.id.fortune_welcome_text);
                welcomeText.setText(getString(R.string.fortune_permission_success1));
                buttonPermission.setVisibility(View.GONE);
            } else {
                final RelativeLayout buttonsLayout = findViewById(R.id.fortune_buttons_content);
                buttonsLayout.setVisibility(View.GONE);
            }
        } else {
            buttonPermission.setVisibility(View.GONE);
            TextView welcomeText = findViewById(R.id.fortune_welcome_text);
            welcomeText.setText(getString(R.string.fortune_permission_success1));
            final RelativeLayout buttonsLayout = findViewById(R.id.fortune_buttons_content);
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        // The two send buttons differ only in the type string, "coffee" or "hand", passed with the
        // token to FragmentFortuneSend.
        final Button buttonSendCoffee = findViewById(R.id.fortune_menu_send);
        final Button buttonSendHand = findViewById(R.id.fortune_menu_handsend);

        buttonSendCoffee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the frame's content with the send fragment, records the transaction on
                // the back stack, then swaps the frame into view with the send title.
                FragmentFortuneSend fragmentFortuneSend = FragmentFortuneSend.newInstance("coffee", getOAuthSK(FortuneActivity.this));
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fortune_frame, fragmentFortuneSend);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                showFrameFor(FortuneActivity.this, getString(R.string.fortune_title_send));
            }
        });

        buttonSendHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFortuneSend fragmentFortuneSend = FragmentFortuneSend.newInstance("hand", getOAuthSK(FortuneActivity.this));
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fortune_frame, fragmentFortuneSend);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                showFrameFor(FortuneActivity.this, getString(R.string.fortune_title_send));
            }
        });

        // Same rule as onBackPressed: close the frame if it is open, otherwise finish.
        ImageView toolbarBack = findViewById(R.id.toolbar_fortune_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFrameLayout(FortuneActivity.this).getVisibility() == View.VISIBLE) {
                    hideFrameFor(FortuneActivity.this);
                } else {
                    finish();
                }
            }
        });

        // The home tab only closes an open frame. The recent tab opens the fortune list. Returning
        // true keeps the tapped tab selected, and any other item returns false and leaves the
        // selection as it was.
        final BottomNavigationView bottomNavigationView = findViewById(R.id.fortune_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_fortune_home:
                        if (getFrameLayout(FortuneActivity.this).getVisibility() == View.VISIBLE) {
                            hideFrameFor(FortuneActivity.this);
                        }
                        return true;
                    case R.id.nav_fortune_recent:
                        SharedPreferences sharedPreferences = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
                        // Rereads the mail from preferences into a local that shadows the field,
                        // so the list fragment gets the value stored at tap time.
                        String user_mail = sharedPreferences.getString(Keys.PREF_ISMAIL, "");
                        FragmentFortuneList fragmentFortuneList = FragmentFortuneList.newInstance(getOAuthSK(FortuneActivity.this), user_mail);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fortune_frame, fragmentFortuneList);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        showFrameFor(FortuneActivity.this, getString(R.string.fortune_title_fortunes));
                        return true;
                }
                return false;
            }
        });

        final Button buttonCoins = findViewById(R.id.fortune_menu_addcoin);
        buttonCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the tapped row's index, so the label order must match the
                // switch below; index 0 to 4 maps to "10" to "50".
                CharSequence[] charSequences = new CharSequence[]{"10 Kredi", "20 Kredi", "30 Kredi", "40 Kredi", "50 Kredi"};
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(FortuneActivity.this);
                alertDialog.setTitle(getString(R.string.fortune_buy_count));
                alertDialog.setItems(charSequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // For example, tapping "30 Kredi" gives which = 2, which calls
                        // callBilling("30").
                        switch (which) {
                            case 0:
                                callBilling("10");
                                break;
                            case 1:
                                callBilling("20");
                                break;
                            case 2:
                                callBilling("30");
                                break;
                            case 3:
                                callBilling("40");
                                break;
                            case 4:
                                callBilling("50");
                                break;
                        }
                    }
                });
                alertDialog.show();
            }
        });
    }

    // Consumes any earlier purchase of the product before buying it again
    public void callBilling(String SKU) {
        // The product id is "net.minemex." followed by the SKU resource string.
        // onProductPurchased rebuilds ids the same way, so both places must stay in step. Any code
        // other than "10" to "50" does nothing.
        switch (SKU) {
            case "10":
                // purchase opens the billing flow. Its result comes back through onActivityResult
                // and, on success, onProductPurchased with the same product id.
                billingProcessor.consumePurchase("net.minemex." + getString(R.string.sku_10_coins));
                billingProcessor.purchase(FortuneActivity.this, "net.minemex." + getString(R.string.sku_10_coins));
                break;
            case "20":
                billingProcessor.consumePurchase("net.minemex." + getString(R.string.sku_20_coins));
                billingProcessor.purchase(FortuneActivity.this, "net.minemex." + getString(R.string.sku_20_coins));
                break;
            case "30":
                billingProcessor.consumePurchase("net.minemex." + getString(R.string.sku_30_coins));
                billingProcessor.purchase(FortuneActivity.this, "net.minemex." + getString(R.string.sku_30_coins));
                break;
            case "40":
                billingProcessor.consumePurchase("net.minemex." + getString(R.string.sku_40_coins));
                billingProcessor.purchase(FortuneActivity.this, "net.minemex." + getString(R.string.sku_40_coins));
                break;
            case "50":
                billingProcessor.consumePurchase("net.minemex." + getString(R.string.sku_50_coins));
                billingProcessor.purchase(FortuneActivity.this, "net.minemex." + getString(R.string.sku_50_coins));
                break;
        }
    }

    /**
     * Takes any Activity, but that activity's layout must contain fortune_navigation. Selecting
     * home runs the listener, which closes the frame if it is open.
     */
    public static void setHomeItem(Activity ctx) {
        BottomNavigationView bottomNavigationView = ctx.findViewById(R.id.fortune_navigation);
        bottomNavigationView.setSelectedItemId(R.id.nav_fortune_home);
    }

    /**
     * Shows the progress dialog, then sends a GET to the UserInfo endpoint with the token header.
     * Every path in the listeners below hides the dialog again: success, JSON failure and network
     * error.
     */
    public void getUserInfo() {
        AppWidgets.progressDialog("show", FortuneActivity.this);
        String REQUEST_URL = getString(R.string.api_url) + "UserInfo?user_email=" + Uri.encode(user_mail);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, REQUEST_URL, new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                // Expects {"result":[{...}]} with the three fields named in Keys. getString throws
                // if a field is missing, which lands in the catch below.
                String user_fname, user_credi, user_banned;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // Each row overwrites user_name and user_coin and the toolbar texts, so the
                    // last row wins. The progress dialog is hidden once, after the rows.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        user_fname = jsonObject1.getString(Keys.USER_FNAME);
                        user_credi = jsonObject1.getString(Keys.USER_CREDI);
                        user_banned = jsonObject1.getString(Keys.USER_BANNED);

                        user_name = user_fname;
                        user_coin = user_credi;
                        android.widget.TextView mTextCount = findViewById(R.id.toolbar_fortune_coins);
                        mTextCount.setText(user_credi);
                        TextView welcomeTxtV = findViewById(R.id.fortune_welcome);
                        welcomeTxtV.setText(getString(R.string.fortune_welcome) + user_fname);

                        // A banned flag opens WarningActivity with type "banned" and finishes this
                        // activity. The loop and the dialog hide still run to the end.
                        if (user_banned.equals(Keys.KEY_TRUE)){
                            Intent intent = new Intent(FortuneActivity.this, WarningActivity.class);
                            intent.putExtra("type", "banned");
                            startActivity(intent);
                            finish();
                        }
                    }
                    AppWidgets.progressDialog("hide", FortuneActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppWidgets.progressDialog("hide", FortuneActivity.this);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP error the name, coins and welcome text keep their previous
                // values.
                AppWidgets.progressDialog("hide", FortuneActivity.this);
            }
        }) {
            // Sends the token unchanged as the Authorization value; postPurchase builds its
            // headers the same way.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json; charset=utf-8");
                header.put("Authorization", getOAuthSK(FortuneActivity.this));
                return header;
            }
        };
        // Uses the shared queue from AppWidgets with the request's default retry policy, unlike
        // postPurchase.
        AppWidgets.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * The fetch runs on every resume, including right after onCreate on first launch, so the coin
     * count reloads whenever the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        getUserInfo();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The null check covers the onCreate branch that never created the processor.
     */
    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * The billing library sees every result first; only results it does not claim reach the
     * superclass. This depends on billingProcessor having been created in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

        // Reloads owned purchases from the billing service, then joins the owned product ids into
        // one space-separated string for the check below.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        billingProcessor.listOwnedProducts(); // return list of all purchased items
        StringBuilder strBuilder = new StringBuilder();
        for (String str : billingProcessor.listOwnedProducts()) {
            strBuilder.append("" + str + " ");
        }

        // Only report the purchase to the server if the product is among the owned ones
        String list = String.valueOf(strBuilder);
        // The check is a case-insensitive substring match on the joined string, so a product id
        // matches if it appears anywhere in it, not only as a whole entry.
        if (list.toLowerCase().contains(productId.toLowerCase())) {

            String SKU;
            String token;

            // Maps the product id back to "10" to "50", the reverse of callBilling, and sends that
            // code with the purchase token for server verification. An id matching none of the
            // five sends nothing.
            if (productId.equals("net.minemex." + getString(R.string.sku_10_coins))) {
                SKU = "10";
                token = details.purchaseInfo.purchaseData.purchaseToken;
                postPurchase(SKU, token);
            } else if (productId.equals("net.minemex." + getString(R.string.sku_20_coins))) {
                SKU = "20";
                token = details.purchaseInfo.purchaseData.purchaseToken;
                postPurchase(SKU, token);
            } else if (productId.equals("net.minemex." + getString(R.string.sku_30_coins))) {
                SKU = "30";
                token = details.purchaseInfo.purchaseData.purchaseToken;
                postPurchase(SKU, token);
            } else if (productId.equals("net.minemex." + getString(R.string.sku_40_coins))) {
                SKU = "40";
                token = details.purchaseInfo.purchaseData.purchaseToken;
                postPurchase(SKU, token);
            } else if (productId.equals("net.minemex." + getString(R.string.sku_50_coins))) {
                SKU = "50";
                token = details.purchaseInfo.purchaseData.purchaseToken;
                postPurchase(SKU, token);
            }
        }

    }

    /**
     * Shows the same info toast for every failure; errorCode and error are not inspected.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        AppWidgets.SKToast(this, getApplicationContext(), getString(R.string.purchase_uncomplete), "info", 2500);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Only READ_EXTERNAL_STORAGE is handled; other request codes fall through the switch
     * untouched.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {

        switch (requestCode) {
            case READ_EXTERNAL_STORAGE:
                // A denial closes the activity. A grant hides the permission button and reveals
                // the send buttons. An interrupted request (empty results) changes nothing.
                if (grantResults.length == 0) break;
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AppWidgets.SKToast(FortuneActivity.this, getApplicationContext(),
                            getString(R.string.fortune_permission_denied), "error", 5000);
                    finish();
                } else {
                    final TextView welcomeText = findViewById(R.id.fortune_welcome_text);
                    welcomeText.setText(getString(R.string.fortune_permission_success));
                    final Button buttonPermission = findViewById(R.id.btn_fortune_permission);
                    buttonPermission.setVisibility(View.GONE);

                    final RelativeLayout buttonsLayout = findViewById(R.id.fortune_buttons_content);
                    buttonsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * POSTs {"usermail","is_sku","token"} to UserCheckPurchase and picks a dialog from the reply's
     * "status". A status containing "Success" refreshes the balance through getUserInfo; "Failed"
     * and "Banned" must match exactly; anything else gives the generic error.
     */
    private void postPurchase(String SKU, String token) {

        SharedPreferences sharedPreferences = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);

        String AUTH_URL = getString(R.string.api_url) + "UserCheckPurchase";

        RequestQueue requestQueue = AppWidgets.getRequestQueue(getApplicationContext());

        // The raw map becomes the request body through JSONObject(Map). The mail falls back to an
        // empty string when none is stored.
        Map param = new HashMap();
        param.put("usermail", Objects.requireNonNull(sharedPreferences.getString(Keys.PREF_ISMAIL, "")));
        param.put("is_sku", SKU);
        param.put("token", token);

        JSONObject jsonObject = new JSONObject(param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AUTH_URL, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                FancyGifDialog.Builder builder;
                try {
                    // contains, not equals: a status such as "PurchaseSuccess" also counts as
                    // success, while the two checks below need exact text.
                    if (response.getString("status").contains("Success")) {
                        getUserInfo();
                        builder = new FancyGifDialog.Builder(FortuneActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.purchase_complete_coin))
                                .setPositiveBtnText(getString(R.string.ok))
                                .setPositiveBtnBackground("#558B2F")
                                .setGifResource(R.drawable.gif_success)
                                .isCancellable(true)
                                .OnPositiveClicked(new FancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {

                                    }
                                });
                    } else if (response.getString("status").equals("Failed")) {
                        builder = new FancyGifDialog.Builder(FortuneActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.purchase_fake))
                                .setPositiveBtnText(getString(R.string.ok))
                                .setPositiveBtnBackground("#558B2F")
                                .setGifResource(R.drawable.gif_angry)
                                .isCancellable(true)
                                .OnPositiveClicked(new FancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {

                                    }
                                });

                    } else if (response.getString("status").equals("Banned")) {
                        builder = new FancyGifDialog.Builder(FortuneActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.user_banned))
                                .setPositiveBtnText(getString(R.string.ok))
                                .setPositiveBtnBackground("#558B2F")
                                .setGifResource(R.drawable.gif_angry)
                                .isCancellable(true)
                                .OnPositiveClicked(new FancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {

                                    }
                                });

                    } else {
                        builder = new FancyGifDialog.Builder(FortuneActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.something_went_wrong))
                                .setPositiveBtnText(getString(R.string.ok))
                                .setPositiveBtnBackground("#558B2F")
                                .setGifResource(R.drawable.gif_error)
                                .isCancellable(true)
                                .OnPositiveClicked(new FancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {

                                    }
                                });
                    }
                    // Every branch above assigns builder, so it is always set by this point.
                    builder.build();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // No status at all: the generic error dialog, as for any unmatched status.
                    new FancyGifDialog.Builder(FortuneActivity.this).setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.something_went_wrong)).setPositiveBtnText(getString(R.string.ok))
                            .setPositiveBtnBackground("#558B2F").setGifResource(R.drawable.gif_error).isCancellable(true).build();
                }

            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A transport or HTTP error shows the server-offline dialog and does not
                        // refresh the balance.
                        new FancyGifDialog.Builder(FortuneActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.server_offline))
                                .setPositiveBtnText(getString(R.string.ok))
                                .setPositiveBtnBackground("#558B2F")
                                .setGifResource(R.drawable.gif_crying)
                                .isCancellable(true)
                                .OnPositiveClicked(new FancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {

                                    }
                                })
                                .build();
                    }
                }) {
            // Sends the same Content-Type and raw-token Authorization headers as getUserInfo.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", getOAuthSK(FortuneActivity.this));
                return headers;
            }
        };
        // Overrides the queue's policy for this request only. The first argument, 0, is the
        // initial timeout in milliseconds, and the retry count and backoff multiplier are the
        // library defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
