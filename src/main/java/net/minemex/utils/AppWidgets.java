/*
 * Sets up ads and Facebook event logging once per process, and gives screens static helpers for
 * styled toasts, a shared Volley queue, banner and interstitial ads, a VIP flag and one app-wide
 * progress dialog. onCreate fills the static adRequest and mInterstitialAd, so bannerAD and
 * interstitialAD only work after the Application has been created. The progress dialog and the
 * interstitial live in static fields shared by every activity.
 */
package net.minemex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import net.minemex.R;

public class AppWidgets extends Application {
    /**
     * Built once in onCreate and reused by every bannerAD call and the first interstitial load;
     * null before onCreate runs.
     */
    public static AdRequest adRequest;
    public static InterstitialAd mInterstitialAd;

    /**
     * The one dialog driven by progressDialog("show"/"hide", ...); a newer show replaces it.
     */
    public static ProgressDialog progressDialog;

    /**
     * Created lazily by getRequestQueue, on the first call.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        adRequest = new AdRequest.Builder().build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_int_id));
        mInterstitialAd.loadAd(adRequest);
        // Loads a fresh ad each time one closes, so the next interstitialAD call can find one
        // already loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files are available before onCreate touches
        // any class in them.
        MultiDex.install(this);
    }

    @SuppressLint("WrongConstant")
    public static void SKToast(Activity activity, Context context, String message, String toast_type, int duration) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toasts, null);
        ImageView toastimg = layout.findViewById(R.id.custom_toasts_img);
        CardView cardView = layout.findViewById(R.id.custom_toasts_cardview);
        // A type other than these three, such as "warning", leaves the icon and card colour as the
        // layout defines them.
        switch (toast_type) {
            case "success":
                toastimg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_success));
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.green_500));
                break;

            case "error":
                toastimg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_forbidden));
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.red_600));
                break;

            case "info":
                toastimg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info));
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_blue_500));
                break;
        }

        TextView text = layout.findViewById(R.id.custom_toasts_text);
        text.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 30);
        // Toast takes only LENGTH_SHORT (about 2 s) or LENGTH_LONG (about 3.5 s); callers pass
        // milliseconds, and 3000 or more gives LENGTH_LONG.
        toast.setDuration(duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /** The app's one request queue, so no request starts dispatcher threads of its own. */
    public static RequestQueue getRequestQueue(Context context) {
        // The cast needs this class registered as the app's Application; any other application
        // class throws ClassCastException here.
        AppWidgets app = (AppWidgets) context.getApplicationContext();
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    public static void bannerAD(AdView mAdview) {
        mAdview.loadAd(adRequest);
    }

    public static void interstitialAD() {
        // If no ad has finished loading, nothing is shown and the call is not remembered for
        // later.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public static boolean getVIP(Activity _activity) {
        SharedPreferences sharedPref = _activity.getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
        // Missing preference file or key yields false, so users are non-VIP by default.
        Boolean vip = sharedPref.getBoolean(Keys.PREF_ISVIP, false);
        return vip;
    }

    public static void progressDialog(String op, Activity activity) {
        if (op.equals("show")) {
            // Each "show" replaces the static reference, so a dialog still showing is closed
            // first; otherwise nothing could dismiss it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
            progressDialog.setTitle(""); // Setting Title
            progressDialog.setMessage(activity.getApplicationContext().getResources().getString(R.string.please_wait)); // Setting Message
            // Back presses cannot close it, so only a later "hide" (or a new "show") removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (op.equals("hide")) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                // A "hide" with no visible dialog is treated as a failed operation: the activity
                // closes and an error toast follows; 5000 ms maps to LENGTH_LONG.
                activity.finish();
                SKToast(activity, activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.something_went_wrong), "error", 5000);
            }
        }
    }

}
