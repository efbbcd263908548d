/*
 * Serves as the home screen for a signed-in user. On create it reads an OAuth string from the
 * launching Intent and sets up Google sign-in, then either sends an unsigned user to signup or
 * builds the drawer, tiles and navigation header from shared preferences. Three Volley GET
 * requests then refresh state: user info sets the badge and stored profile and handles bans, a
 * delayed discussions fetch may pop up a dialog, and a VIP check runs only when the VIP flag is
 * set. Each request sends the OAuth string as its Authorization header, and each launched screen
 * gets it as the "oAuth" extra.
 */
package net.minemex.activities;

import app.util.CommonUtils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minemex.R;
import net.minemex.skdrawer.AdvanceDrawerLayout;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the navigation listener so drawer menu taps reach onNavigationItemSelected, and the
 * connection-failure listener because onCreate passes this activity to enableAutoManage as both
 * the owner and the failure listener.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * drawer and userTypeBadge are assigned only for a signed-in user in onCreate.
     */
    public AdvanceDrawerLayout drawer;
    /**
     * Built in onCreate on every launch, including the signed-out path; logout checks isConnected
     * on it before trying Google sign-out.
     */
    public GoogleApiClient googleApiClient;
    /**
     * Holds the "oAuth" Intent extra, which is null if the extra is absent; it is forwarded to
     * every launched screen and sent as the Authorization header of every request.
     */
    public String oAuthSK;
    /**
     * Opened on the Keys.PREF_TITLE file, the same file the other methods open through
     * getSharedPreferences, so writes through either handle are seen by both.
     */
    public SharedPreferences sharedPreferences;
    /**
     * The navigation header image that checkUserType swaps and tints once the user-info response
     * arrives.
     */
    public ImageView userTypeBadge;

    // ONAUTH METHOD CALLER *************************************************

    public static String getOAuth(MainActivity mainActivity) {
        // Reads the field at call time, so headers and intents built later carry whatever oAuthSK
        // holds then; the other static helpers likewise just forward to the given instance.
        return mainActivity.oAuthSK;
    }

    // LOGOUT METHOD CALLER *************************************************

    public static void logoutUser(MainActivity mainActivity, String type) {
        // Forwards to the private logout: the state "exception" clears preferences at once, while
        // any other value asks the user for confirmation first.
        mainActivity.logout(type);
    }

    // SHOW DISCUSSION METHOD CALLER ****************************************

    public static void showDiscussion(MainActivity mainActivity, String ID, String TITLE, String CONTENT, String IMAGE, String JOINED) {
        // Used both for the automatic popup of an unseen discussion and for the toolbar icon
        // listener set in getDiscussions.
        mainActivity.showDisDialog(ID, TITLE, CONTENT, IMAGE, JOINED);
    }

    // USER TYPE BADGE METHOD CALLER ******************************************

    public static ImageView getUserTypeBadge(MainActivity mainActivity) {
        // Returns null when onCreate took the signed-out path, since the badge is only looked up
        // in the signed-in branch.
        return mainActivity.userTypeBadge;
    }

    // SHAREDPREFERENCES METHOD CALLER **************************************

    public static SharedPreferences getPrefs(MainActivity mainActivity) {
        return mainActivity.sharedPreferences;
    }

    // VIP CONTROL **********************************************************

    private void checkUserVIP(String token, String email) {
        // Builds api_url + "CheckVIP?token=" + encoded token + "&user_email=" + encoded email;
        // Uri.encode escapes reserved characters, so a token "a b" is sent as "a%20b" and cannot
        // break the query string.
        String api = CommonUtils.appendTwoStrings(new StringBuilder().append(getString(R.string.api_url)).append("CheckVIP?token=").append(Uri.encode(token)), "&user_email=", Uri.encode(email));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be a JSON object with a "result" array, and each entry
                    // must have a "status" string; every entry is checked in order.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String status = jsonObject1.getString("status");
                        // A status equal to Keys.KEY_FALSE removes both the VIP flag and the
                        // stored token in two separate edits, then shows a dialog offering to buy
                        // again.
                        if (status.equals(Keys.KEY_FALSE)) {
                            getPrefs(MainActivity.this).edit().remove(Keys.PREF_ISVIP).apply();
                            getPrefs(MainActivity.this).edit().remove(Keys.PREF_TOKEN).apply();
                            // The positive button opens VIPActivity with the current OAuth string,
                            // and the negative listener is empty, so it only closes the dialog.
                            new FancyGifDialog.Builder(MainActivity.this)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.vip_expired))
                                    .setNegativeBtnText(getString(R.string.close))
                                    .setPositiveBtnText(getString(R.string.vip_buy_again))
                                    .setNegativeBtnBackground("#D30000")
                                    .setPositiveBtnBackground("#558B2F")
                                    .setGifResource(R.drawable.gif_finished)
                                    .isCancellable(true)
                                    .OnPositiveClicked(new FancyGifDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            Intent intent = new Intent(getBaseContext(), VIPActivity.class);
                                            intent.putExtra("oAuth", getOAuth(MainActivity.this));
                                            startActivity(intent);
                                        }
                                    })
                                    .OnNegativeClicked(new FancyGifDialogListener() {
                                        @Override
                                        public void OnClick() {
                                        }
                                    })
                                    .build();
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or an entry without "status", only prints a
                    // stack trace; entries before the failing one have already been acted on.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, whether a network error or an error HTTP status, shows the
                // server-offline toast and leaves the stored VIP state as it was.
                AppWidgets.SKToast(MainActivity.this, getApplicationContext(), getString(R.string.server_offline), "error", 5000);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The same two headers are built in all three requests of this activity; the
                // Authorization value is the raw OAuth string with no scheme prefix.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", getOAuth(MainActivity.this));
                return headers;
            }
        };
        // Only queues the request; the listeners run later on the main thread, after this method
        // and the calling onCreate have returned.
        AppWidgets.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    // GETGOOGLEAPICLIENT ***************************************************

    public static GoogleApiClient getGoogleClient(MainActivity mainActivity) {
        return mainActivity.googleApiClient;
    }

    // USER INFO ************************************************************

    private void getUserInfo(String email) {
        // The email is URL-encoded; when onCreate passes the empty default, the query ends in
        // "user_email=" with no value.
        String api = getString(R.string.api_url) + "UserInfo?user_email=" + Uri.encode(email);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String NAME = object.getString(Keys.USER_FNAME);
                        String PHOTO = object.getString(Keys.USER_PICTURE);
                        String BANNED = object.getString(Keys.USER_BANNED);
                        String USER_TYPE = object.getString(Keys.USER_TYPE);
                        // Maps the type string to a badge code: "normal" 0, "dogrulanmis" 1, "vip"
                        // 2, "editor" 3, "yonetici" 4; any other string matches no case and leaves
                        // the badge as it is. For example, "vip" gives 2, which shows the VIP icon
                        // tinted yellow.
                        switch (USER_TYPE) {
                            case "normal":
                                checkUserType(0);
                                break;
                            case "dogrulanmis":
                                checkUserType(1);
                                break;
                            case "vip":
                                checkUserType(2);
                                break;
                            case "editor":
                                checkUserType(3);
                                break;
                            case "yonetici":
                                checkUserType(4);
                                break;
                        }
                        // org.json returns the text "null" from getString for a JSON null, so a
                        // null name or ban field forces the "exception" logout, which clears all
                        // preferences without asking.
                        if ((NAME.equals("null") || BANNED.equals("null"))) {
                            logoutUser(MainActivity.this, "exception");
                        } else {
                            // A banned user is sent to WarningActivity with type "banned", and
                            // this activity finishes so Back cannot return to it.
                            if (BANNED.equals(Keys.KEY_TRUE)) {
                                Intent intent = new Intent(MainActivity.this, WarningActivity.class);
                                intent.putExtra("type", "banned");
                                startActivity(intent);
                                finish();
                            } else {
                                // Stores the type, name and photo in the shared file; onCreate
                                // reads these for the header only on a later launch, so the header
                                // shown now keeps the older values, while the nav_vip check reads
                                // the type at once.
                                SharedPreferences.Editor editor = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit();
                                editor.putString(Keys.USER_TYPE, USER_TYPE);
                                editor.putString(Keys.PREF_NAME, NAME);
                                editor.putString(Keys.PREF_PHOTO, PHOTO);
                                editor.apply();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppWidgets.SKToast(MainActivity.this, getApplicationContext(), getString(R.string.server_offline), "error", 5000);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", getOAuth(MainActivity.this));
                return headers;
            }
        };
        AppWidgets.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    // LOGOUT AND KILL *******************************************************

    private void logout(String state) {
        // The "exception" path needs no confirmation; clearing the whole file also removes
        // Keys.PREF_SIGNED, so the next time MainActivity is created it redirects to
        // SignupActivity.
        if (state.equals("exception")) {
            getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit().clear().apply();
            AppWidgets.SKToast(MainActivity.this, getApplicationContext(), getString(R.string.user_login_again), "error", 6000);
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
        } else {
            // The buttons are swapped compared with the VIP dialog: the negative (red) button
            // carries the confirm text and does the logout, and the positive button carries the
            // cancel text and does nothing.
            new FancyGifDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.logout_title))
                    .setMessage(getString(R.string.logout_info))
                    .setNegativeBtnText(getString(R.string.logout_okey))
                    .setPositiveBtnText(getString(R.string.logout_cancel))
                    .setNegativeBtnBackground("#D30000")
                    .setPositiveBtnBackground("#558B2F")
                    .setGifResource(R.drawable.gif_crying)
                    .isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            // A current Facebook access token is checked first, so a Facebook
                            // session is logged out even if the Google client is also connected;
                            // preferences are cleared before the splash screen starts.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                com.facebook.login.LoginManager.getInstance().logOut();
                                getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit().clear().apply();
                                startActivity(new Intent(MainActivity.this, SplashActivity.class).putExtra("oAuth", getOAuth(MainActivity.this)));
                                finish();
                            } else if (getGoogleClient(MainActivity.this).isConnected()) {
                                // Google sign-out is asynchronous, so preferences are cleared and
                                // the splash screen started only inside the result callback,
                                // whatever status is returned.
                                Auth.GoogleSignInApi.signOut(getGoogleClient(MainActivity.this)).setResultCallback(new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(@NonNull Status status) {
                                        getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit().clear().apply();
                                        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                                        intent.putExtra("oAuth", getOAuth(MainActivity.this));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                // Google client not connected yet: retry later
                                new android.os.Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Passing the same state back through logoutUser shows the
                                        // confirmation dialog again rather than retrying silently,
                                        // so with no Facebook token and no connected client, each
                                        // confirmation leads to another dialog three seconds
                                        // later.
                                        logoutUser(MainActivity.this, state);
                                    }
                                }, 3000);
                            }
                        }
                    })
                    .build();
        }
    }

    // SHOW DISCUSSION DIALOG ***********************************************

    private void showDisDialog(final String ID, final String TITLE, final String CONTENT, final String IMAGE, final String JOINED) {
        // Builds a title-less, cancelable dialog from dialog_discussion and fills it with the
        // given fields; it is shown both automatically and from the toolbar icon.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_discussion);
        dialog.setCancelable(true);
        TextView textTitle = dialog.findViewById(R.id.dis_title);
        TextView textContent = dialog.findViewById(R.id.dis_content);
        TextView textJoined = dialog.findViewById(R.id.dis_replies);
        ImageView discussionImage = dialog.findViewById(R.id.dis_img);
        textTitle.setText(TITLE);
        textContent.setText(CONTENT);
        // JOINED is substituted into the dis_joined format string as given, with no number
        // parsing, so any text the server sends appears as-is.
        textJoined.setText(String.format(getResources().getString(R.string.dis_joined), JOINED));
        // The image is loaded only when IMAGE is non-empty and not the text "null"; otherwise the
        // image view keeps whatever the layout gives it.
        if (!IMAGE.isEmpty() && !IMAGE.equals("null")) {
            Picasso.with(getApplicationContext()).load(IMAGE).placeholder(R.drawable.no_image).into(discussionImage);
        }
        // Join marks the discussion as seen under the key Keys.KEY_DIS_ID + "_" + ID, the same key
        // getDiscussions checks, so it will not pop up on its own again. It dismisses the dialog
        // before opening DiscussionsActivity with every field and the OAuth string.
        dialog.findViewById(R.id.dis_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences.Editor editor = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit();
                editor.putBoolean(Keys.KEY_DIS_ID + "_" + ID, true);
                editor.apply();
                Intent intent = new Intent(getBaseContext(), DiscussionsActivity.class);
                intent.putExtra("dataID", ID);
                intent.putExtra("dataTitle", TITLE);
                intent.putExtra("dataImage", IMAGE);
                intent.putExtra("dataContent", CONTENT);
                intent.putExtra("dataReplies", JOINED);
                intent.putExtra("oAuth", getOAuth(MainActivity.this));
                startActivity(intent);
            }
        });
        // "Don't show" writes the same seen flag as join but opens nothing, so the discussion
        // stays reachable through the toolbar icon.
        dialog.findViewById(R.id.dis_dont_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit();
                editor.putBoolean(Keys.KEY_DIS_ID + "_" + ID, true);
                editor.apply();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // SHOW PRIVACY DIALOG **************************************************

    private void showPrivacyPolicy() {
        // The dialog is not cancelable, so Back and outside taps do nothing and only the relabeled
        // close button dismisses it.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_privacy_policy);
        dialog.setCancelable(false);
        // Both texts come from preferences and fall back to empty strings when never stored, which
        // leaves the dialog blank.
        String policy = sharedPreferences.getString(Keys.PREF_POLICY_TEXT, "");
        String updateDate = sharedPreferences.getString(Keys.PREF_POLICY_UPDATE, "");
        TextView updateText = dialog.findViewById(R.id.dialog_policy_update);
        TextView privacyText = dialog.findViewById(R.id.dialog_policy_text);
        updateText.setText(updateDate);
        privacyText.setText(policy);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes and widens them to fill the screen; these params
        // only take effect when they are applied after show below.
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The shared policy layout has accept and decline buttons; here accept is hidden and
        // decline becomes a plain close button.
        dialog.findViewById(R.id.bt_accept).setVisibility(View.GONE);
        Button declineBT = dialog.findViewById(R.id.bt_decline);
        declineBT.setText(getString(R.string.close));
        declineBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Applied after show so the full-screen size replaces the size the dialog window was given
        // when shown.
        dialog.getWindow().setAttributes(layoutParams);
    }

    // GET DISCUSSIONS *******************************************************

    public void getDiscussions() {
        // Called from onCreate two seconds after creation; failures are ignored, so on error the
        // toolbar icon keeps no listener.
        String api = getString(R.string.api_url) + "Discussions?type=discussions";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("discussions");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        final String ID = object.getString(Keys.KEY_DIS_ID);
                        final String TITLE = object.getString(Keys.KEY_DIS_TITLE);
                        final String IMAGE = object.getString(Keys.KEY_DIS_IMAGE);
                        final String CONTENT = object.getString(Keys.KEY_DIS_CONTENT);
                        final String REPLIES = object.getString(Keys.KEY_DIS_REPLIES);
                        // The toolbar icon is looked up for each entry and its listener is
                        // replaced each time, so after the loop a tap shows only the last entry.
                        final ImageView discussionIcon = findViewById(R.id.toolbar_discussion);
                        // An entry whose title, content and image are all the text "null" means
                        // there is nothing to show: the icon shows an info toast instead of a
                        // dialog.
                        if (TITLE.equals("null") && CONTENT.equals("null") && IMAGE.equals("null")) {
                            discussionIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppWidgets.SKToast(MainActivity.this, getApplicationContext(), getString(R.string.dis_nothing), "info", 6000);
                                }
                            });
                        } else {
                            SharedPreferences preferences = getPrefs(MainActivity.this);
                            // Each entry not yet flagged as seen pops up its own dialog, so two
                            // unseen entries open two stacked dialogs.
                            if (!preferences.getBoolean(Keys.KEY_DIS_ID + "_" + ID, false)) {
                                showDiscussion(MainActivity.this, ID, TITLE, CONTENT, IMAGE, REPLIES);
                            }
                            discussionIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDiscussion(MainActivity.this, ID, TITLE, CONTENT, IMAGE, REPLIES);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are silently ignored
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", getOAuth(MainActivity.this));
                return headers;
            }
        };
        AppWidgets.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    // CHECK USER AND TYPE ****************************************************

    private void checkUserType(int TYPE) {
        // Code 0 hides the badge; 1 and 3 tint it blue and 2 yellow; 4 sets the admin icon without
        // touching the color filter. No case makes the badge visible again, so once hidden it
        // stays hidden in this activity.
        switch (TYPE) {
            case 0:
                MainActivity.getUserTypeBadge(MainActivity.this).setVisibility(View.GONE);
                break;
            case 1:
                getUserTypeBadge(MainActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.ic_user_approved));
                getUserTypeBadge(MainActivity.this).setColorFilter(getResources().getColor(R.color.colorBlue));
                break;
            case 2:
                getUserTypeBadge(MainActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.ic_user_vip));
                getUserTypeBadge(MainActivity.this).setColorFilter(getResources().getColor(R.color.colorYellow));
                break;
            case 3:
                getUserTypeBadge(MainActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.ic_user_editor));
                getUserTypeBadge(MainActivity.this).setColorFilter(getResources().getColor(R.color.colorBlue));
                break;
            case 4:
                getUserTypeBadge(MainActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.ic_user_admin));
                break;
        }
    }

    // MAIN METHODS **********************************************************

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second Back press leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar_main);
        if (getIntent() != null) {
            // The extra may be absent, which leaves oAuthSK null; requests and intents then carry
            // null.
            oAuthSK = getIntent().getStringExtra("oAuth");
        } else {
            MainActivity.logoutUser(MainActivity.this, "exception");
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports failures to onConnectionFailed below; the client needs the email scope
        // requested just above.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        sharedPreferences = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
        // Unsigned users go to signup. The views below are never set up in that case, so drawer
        // and userTypeBadge stay null.
        if (!sharedPreferences.getBoolean(Keys.PREF_SIGNED, false)) {
            Intent intent = new Intent(MainActivity.this, SignupActivity.class);
            intent.putExtra("oAuth", oAuthSK);
            startActivity(intent);
            finish();
        } else {
            drawer = findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's drawer button to the drawer, and syncState sets its
            // initial icon from whether the drawer is open.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            // Sets the start-side drawer's radius to 25, view scale to 0.9 and elevation to 20,
            // and applies the library's custom behavior to the end side.
            drawer.setRadius(GravityCompat.START, 25);
            drawer.setViewScale(GravityCompat.START, 0.9f);
            drawer.setViewElevation(GravityCompat.START, 20);
            drawer.useCustomBehavior(Gravity.END);
            // An empty email is sent when none is stored. Volley delivers the response on the main
            // thread after onCreate returns, so userTypeBadge, assigned further down, is set by the
            // time checkUserType uses it.
            getUserInfo(sharedPreferences.getString(Keys.PREF_ISMAIL, ""));
            // Discussions are fetched two seconds after creation, separately from the user-info
            // request, so the two responses can arrive in either order.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDiscussions();
                }
            }, 2000);
            // The VIP check runs only when the stored VIP flag is set; token and email fall back
            // to empty strings when missing, and both are still sent.
            if (AppWidgets.getVIP(MainActivity.this)) {
                String token = sharedPreferences.getString(Keys.PREF_TOKEN, "");
                String email = sharedPreferences.getString(Keys.PREF_ISMAIL, "");
                checkUserVIP(token, email);
            }
            // The six home tiles each open their screen with the OAuth string; the drawer menu has
            // entries for only four of them.
            RelativeLayout fortune = findViewById(R.id.main_2);
            RelativeLayout recipe = findViewById(R.id.main_3);
            RelativeLayout question = findViewById(R.id.main_4);
            RelativeLayout horoscope = findViewById(R.id.main_5);
            RelativeLayout video = findViewById(R.id.main_6);
            RelativeLayout article = findViewById(R.id.main_7);
            fortune.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), FortuneActivity.class);
                    intent.putExtra("oAuth", getOAuth(MainActivity.this));
                    startActivity(intent);
                }
            });
            recipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), RecipeActivity.class);
                    intent.putExtra("oAuth", getOAuth(MainActivity.this));
                    startActivity(intent);
                }
            });
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), QuestionsActivity.class);
                    intent.putExtra("oAuth", getOAuth(MainActivity.this));
                    startActivity(intent);
                }
            });
            horoscope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), HoroscopesActivity.class);
                    intent.putExtra("oAuth", getOAuth(MainActivity.this));
                    startActivity(intent);
                }
            });
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), VideosActivity.class);
                    intent.putExtra("oAuth", getOAuth(MainActivity.this));
                    startActivity(intent);
                }
            });
            article.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), ArticlesActivity.class);
                    intent.putExtra("oAuth", getOAuth(MainActivity.this));
                    startActivity(intent);
                }
            });
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // The navigation view's first header holds the badge, name, mail and picture views;
            // the badge reference stored here is what checkUserType later changes.
            View header = navigationView.getHeaderView(0);
            userTypeBadge = header.findViewById(R.id.tvh_type);
            TextView navTitle = header.findViewById(R.id.tvh_name);
            TextView navMail = header.findViewById(R.id.tvh_mail);
            CircularImageView navImage = header.findViewById(R.id.tvh_image);
            // The name falls back to the app name and the mail to the mail_url string when none is
            // stored.
            navTitle.setText(sharedPreferences.getString(Keys.PREF_NAME, getString(R.string.app_name)));
            navMail.setText(sharedPreferences.getString(Keys.PREF_ISMAIL, getString(R.string.mail_url)));
            // A fixed default image address is used when no photo is stored, so the image load
            // below is skipped only when an empty photo string was stored.
            final String PHOTO = sharedPreferences.getString(Keys.PREF_PHOTO, "https://i.imgyukle.com/2019/05/25/kIuIIp.png");
            if (PHOTO != null && !PHOTO.isEmpty()) {
                // Picasso shows no_image while loading and the round launcher icon if the load
                // fails.
                Picasso.with(getApplicationContext()).load(PHOTO).placeholder(R.drawable.no_image).error(R.mipmap.ic_launcher_round).into(navImage);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each handled item falls through to closing the drawer; only unknown ids return early and
        // leave it open.
        switch (item.getItemId()) {
            case R.id.nav_fortune:
                Intent fortuneIntent = new Intent(getBaseContext(), FortuneActivity.class);
                fortuneIntent.putExtra("oAuth", oAuthSK);
                startActivity(fortuneIntent);
                break;
            case R.id.nav_recipe:
                Intent recipeIntent = new Intent(getBaseContext(), RecipeActivity.class);
                recipeIntent.putExtra("oAuth", oAuthSK);
                startActivity(recipeIntent);
                break;
            case R.id.nav_question:
                Intent questionsIntent = new Intent(getBaseContext(), QuestionsActivity.class);
                questionsIntent.putExtra("oAuth", oAuthSK);
                startActivity(questionsIntent);
                break;
            case R.id.nav_horoscope:
                Intent horoscopeIntent = new Intent(getBaseContext(), HoroscopesActivity.class);
                horoscopeIntent.putExtra("oAuth", oAuthSK);
                startActivity(horoscopeIntent);
                break;
            case R.id.nav_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the share_text string followed by the store page address
                // built from this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(shareIntent);
                break;
            case R.id.nav_rate:
                // Tries the market URI first; the flags keep the store out of this app's back
                // stack, and if no app handles the market scheme the web store page opens instead.
                Uri appLink = Uri.parse(CommonUtils.newStringBuilder("market://details?id=").append(getPackageName()).toString());
                Intent appIntent = new Intent(Intent.ACTION_VIEW, appLink);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtils.newStringBuilder("http://play.google.com/store/apps/details?id=").append(getPackageName()).toString())));
                }
                break;
            case R.id.nav_contact:
                Uri instaApp = Uri.parse("https://instagram.com/_u/sample_account");
                Intent instaIntent = new Intent(Intent.ACTION_VIEW, instaApp);
                // setPackage limits the intent to the Instagram app, so if that app is missing
                // startActivity throws and the install-app toast is shown instead.
                instaIntent.setPackage("com.instagram.android");
                try {
                    startActivity(instaIntent);
                    AppWidgets.SKToast(MainActivity.this, getApplicationContext(), getString(R.string.contact_via_insta), "info", 5000);
                } catch (ActivityNotFoundException e) {
                    AppWidgets.SKToast(MainActivity.this, getApplicationContext(), getString(R.string.install_insta_app), "info", 5000);
                }
                break;
            case R.id.nav_privacy:
                showPrivacyPolicy();
                break;
            case R.id.nav_vip:
                // A user counts as VIP by the stored flag or by the stored type "vip" (default
                // "normal"); otherwise VIPActivity opens and this activity finishes.
                if (AppWidgets.getVIP(MainActivity.this) || Objects.requireNonNull(sharedPreferences.getString(Keys.USER_TYPE, "normal")).equals("vip")) {
                    AppWidgets.SKToast(MainActivity.this, getApplicationContext(), getString(R.string.vip_exist), "info", 5000);
                } else {
                    Intent vipIntent = new Intent(getBaseContext(), VIPActivity.class);
                    vipIntent.putExtra("oAuth", oAuthSK);
                    startActivity(vipIntent);
                    finish();
                }
                break;
            case R.id.nav_logout:
                // Any state other than "exception" goes through the confirmation dialog.
                logout("normal");
                break;
            default:
                return true;
        }
        // Runs even after nav_vip has called finish, since closing the drawer does not depend on
        // the activity staying open.
        drawer.closeDrawers();
        return true;
    }

    @Override
    public void onResume() {
        // These lifecycle overrides only call through to the superclass.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Left empty, so a failed Google connection is not reported; isConnected then stays false and
     * logout falls through to its delayed retry.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
