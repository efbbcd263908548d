/*
 * Shows a splash screen and, 2000 ms after creation, asks the server's GetSettings endpoint how to
 * proceed. A maintenance flag sends the user to WarningActivity with type "maintenance", a version
 * other than the built-in one sends them there with the update URL and type, and otherwise the
 * policy text and date are saved to shared preferences and MainActivity opens with the server's
 * oauth_sk value as the "oAuth" extra. On a network error a dialog offers a retry, which calls
 * getAppSettings again, or a close that exits the process. Each onResume replays the logo and text
 * popup animations, and each onPause hides both views again.
 */
package net.minemex.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.util.HashMap;
import java.util.Map;

import net.minemex.R;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * All view and animation fields are assigned in onCreate, which runs before onResume and
     * onPause, so those callbacks use them without null checks.
     */
    public ImageView logo_holder;
    public TextView text_holder;
    public Animation anim_logo, anim_txt;
    public ProgressBar progressBar;
    public TextView checkUpdate;

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logo_holder = findViewById(R.id.imgLogo);
        text_holder = findViewById(R.id.txtLogo);

        // Both views are hidden here and again in onPause, and onResume starts their animations.
        logo_holder.setVisibility(View.INVISIBLE);
        text_holder.setVisibility(View.INVISIBLE);

        progressBar          = findViewById(R.id.splashProgress);
        checkUpdate          = findViewById(R.id.checkUpdate);

        // The same resource is loaded twice so each view gets its own Animation object and start
        // time, since the text starts 200 ms after the logo.
        anim_logo           = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_popup);
        anim_txt            = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_popup);

        // The Handler is created on the main thread, so the settings request is queued from the
        // main looper, once, 2000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                getAppSettings();

            }
        },2000);
    }

    /**
     * Sends a GET to api_url + "GetSettings" on the shared queue, and Volley delivers both
     * listeners on the main thread; the retry button calls this again, so it can run more than
     * once.
     */
    public void getAppSettings(){

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getString(R.string.api_url) +"GetSettings", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // getString throws JSONException if any of these seven keys is missing, so
                        // one absent field skips all routing and the screen stays as it is.
                        String app_version          = response.getString("version");
                        String app_update_url       = response.getString("update_url");
                        String app_update_type      = response.getString("update_type");
                        String is_maintenance       = response.getString("is_maintenance");

                        String policy_update        = response.getString("policy_last_update");
                        String policy_txt           = response.getString("policy_text");

                        String oAuth                = response.getString("oauth_sk");

                        // Maintenance is checked before the version, and only the exact text
                        // "true" triggers it.
                        if (is_maintenance.equals("true")){

                            Intent intent = new Intent(SplashActivity.this, WarningActivity.class);
                            intent.putExtra("type", "maintenance");
                            startActivity(intent);
                            finish();

                        }else if (!app_version.equals("8.221456")){

                            // Server reports a different app version: ask the user to update
                            Intent intent = new Intent(SplashActivity.this, WarningActivity.class);
                            intent.putExtra("type", "update");
                            intent.putExtra("update_url", app_update_url);
                            intent.putExtra("update_type", app_update_type);
                            startActivity(intent);

                        }else{

                            // The stored policy date is display text: the privacy_policy_update
                            // string followed by the server's value.
                            SharedPreferences.Editor editor = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit();
                            editor.putString(Keys.PREF_POLICY_TEXT, policy_txt);
                            editor.putString(Keys.PREF_POLICY_UPDATE, getString(R.string.privacy_policy_update) + policy_update);
                            editor.apply();

                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            // VIPActivity reads this same "oAuth" extra and uses it as its
                            // Authorization header.
                            intent.putExtra("oAuth", oAuth);
                            startActivity(intent);
                            finish();
                        }


                    } catch (JSONException e) {
                        // Both catches only log, so a bad reply leaves the splash on screen with
                        // its progress views visible.
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println(error.getMessage());
                    // The progress and status views are hidden while the dialog is up and shown
                    // again when the user retries.
                    progressBar.setVisibility(View.GONE);
                    checkUpdate.setVisibility(View.GONE);

                    new FancyGifDialog.Builder(SplashActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.server_offline))
                            .setNegativeBtnText(getString(R.string.close))
                            .setPositiveBtnText(getString(R.string.try_again))
                            .setNegativeBtnBackground("#D30000")
                            .setPositiveBtnBackground("#558B2F")
                            .setGifResource(R.drawable.gif_error)
                            .isCancellable(true)
                            .OnPositiveClicked(new FancyGifDialogListener() {
                                @Override
                                public void OnClick() {
                                    progressBar.setVisibility(View.VISIBLE);
                                    checkUpdate.setVisibility(View.VISIBLE);
                                    try {
                                        // A retry queues a new request with the same listeners, so
                                        // each further failure opens a new dialog.
                                        getAppSettings();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .OnNegativeClicked(new FancyGifDialogListener() {
                                @Override
                                public void OnClick() {
                                    // Ends the whole process rather than just finishing this
                                    // activity.
                                    System.exit(0);
                                }
                            })
                            .build();
                }
            }) {
                // This request sends a fixed Authorization value, while VIPActivity sends the
                // token it received in its intent.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "YOUR_API_AUTH_TOKEN");
                    return params;
                }
            };

            // The queue is obtained with the application context rather than the activity.
            AppWidgets.getRequestQueue(this.getApplicationContext()).add(request);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        logo_holder.setVisibility(View.INVISIBLE);
        text_holder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so returning to the screen replays the popup, with the text
        // following 200 ms later.
        logo_holder.startAnimation(anim_logo);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text animation is skipped if the activity started finishing during the 200
                // ms delay, for example after routing away.
                if(!SplashActivity.this.isFinishing()) {
                    text_holder.startAnimation(anim_txt);
                }
            }
        }, 200);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
