/*
 * Signs the user in with Google or Facebook and registers the chosen account with the server.
 * onCreate builds the Google client and a Facebook callback, wires both buttons, and then shows
 * the consent dialog over them. A Google sign-in returns through onActivityResult under
 * RC_SIGN_IN. Any other request code is passed to callbackManager, whose success callback fetches
 * the profile from the Graph API. Both paths end in registerUser, which posts the email, name and
 * photo with oAuthSK as the Authorization header. Depending on the status in the reply, it stores
 * the user and opens MainActivity, opens WarningActivity, or shows an error toast.
 */
package net.minemex.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minemex.R;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up / sign-in screen for a user who is not signed in. After the privacy consent the user
 * signs in with Google or Facebook; the account is registered with the server and stored, then
 * MainActivity opens with the same oAuth token.
 */
public class SignupActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that routes a result to the Google branch of onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    public GoogleApiClient googleApiClient;
    public CallbackManager callbackManager;
    /**
     * Read from the launching intent's oAuth extra, so it is null if that extra is absent. It is
     * sent with the register request and handed on to MainActivity.
     */
    public String oAuthSK;
    /**
     * Source of the policy texts shown in the dialog, and where the signed-in user's details are
     * written.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        oAuthSK = getIntent().getStringExtra("oAuth");
        sharedPreferences = getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
        // requestEmail makes the account's email available to registerUser.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports connection failures to onConnectionFailed below.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        callbackManager = CallbackManager.Factory.create();
        // This callback fires only after onActivityResult forwards a Facebook result to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookUser(loginResult.getAccessToken());
            }

            // A cancelled Facebook login does nothing, and the user stays on this screen.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                AppWidgets.SKToast(SignupActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
            }
        });
        findViewById(R.id.signup_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
            }
        });
        findViewById(R.id.signup_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // email and public_profile are the permissions behind the email, name and picture
                // fields the Graph request asks for.
                LoginManager.getInstance().logInWithReadPermissions(SignupActivity.this, Arrays.asList("email", "public_profile"));
            }
        });
        // Shown last, after every listener is set, each time the activity is created.
        showPrivacyPolicy();
    }

    // PRIVACY CONSENT ******************************************************

    private void showPrivacyPolicy() {
        final Dialog dialog = new Dialog(SignupActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_privacy_policy);
        // Not cancelable: the user either accepts and signs in, or declines and leaves.
        dialog.setCancelable(false);
        TextView updateText = dialog.findViewById(R.id.dialog_policy_update);
        TextView privacyText = dialog.findViewById(R.id.dialog_policy_text);
        // Both texts fall back to an empty string, so the dialog shows blank fields when no policy
        // text is stored.
        updateText.setText(sharedPreferences.getString(Keys.PREF_POLICY_UPDATE, ""));
        privacyText.setText(sharedPreferences.getString(Keys.PREF_POLICY_TEXT, ""));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes, so only width and height change when they are
        // applied after show().
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting only closes the dialog, which leaves the sign-in buttons usable.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.bt_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining closes the dialog and then the activity.
                finish();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    // FACEBOOK USER ********************************************************

    private void getFacebookUser(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // The photo URL is read from the nested path picture.data.url. A missing key
                    // there or a missing email throws JSONException, which ends in the error toast
                    // without registering.
                    String photo = object.getJSONObject("picture").getJSONObject("data").getString("url");
                    registerUser(object.getString("email"), object.getString("name"), photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppWidgets.SKToast(SignupActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
                }
            }
        });
        Bundle parameters = new Bundle();
        // picture.type(large) asks for the large profile picture, whose URL is read above.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        // Sends the request without blocking; the profile arrives later in onCompleted.
        request.executeAsync();
    }

    // REGISTER USER ********************************************************

    private void registerUser(final String email, final String name, final String photo) {
        // Shown here and hidden as the first step of both the success and the error listener.
        AppWidgets.progressDialog("show", SignupActivity.this);
        // These three values form the JSON body of the POST.
        Map<String, String> params = new HashMap<>();
        params.put(Keys.USER_MAIL, email);
        params.put(Keys.USER_FNAME, name);
        params.put(Keys.USER_PICTURE, photo);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getString(R.string.api_url) + "UserRegister", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppWidgets.progressDialog("hide", SignupActivity.this);
                try {
                    // The status is matched exactly and case-sensitively. A reply without a status
                    // throws and reaches the catch below.
                    switch (response.getString("status")) {
                        case "Success":
                            // Marks the user as signed in and keeps the account details; apply
                            // writes them asynchronously.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean(Keys.PREF_SIGNED, true);
                            editor.putString(Keys.PREF_ISMAIL, email);
                            editor.putString(Keys.PREF_NAME, name);
                            editor.putString(Keys.PREF_PHOTO, photo);
                            editor.apply();
                            Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                            // Passes on the token this screen received.
                            intent.putExtra("oAuth", oAuthSK);
                            startActivity(intent);
                            // finish removes this screen, so pressing back from MainActivity does
                            // not return here.
                            finish();
                            break;
                        case "Banned":
                            Intent warning = new Intent(SignupActivity.this, WarningActivity.class);
                            // Opens the warning screen with type banned, and the finish below
                            // closes this one.
                            warning.putExtra("type", "banned");
                            startActivity(warning);
                            finish();
                            break;
                        default:
                            // Any other status shows the generic error and leaves the user here to
                            // try again.
                            AppWidgets.SKToast(SignupActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppWidgets.SKToast(SignupActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppWidgets.progressDialog("hide", SignupActivity.this);
                // Network and HTTP failures get the server-offline message, which differs from the
                // generic one used for bad replies.
                AppWidgets.SKToast(SignupActivity.this, getApplicationContext(), getString(R.string.server_offline), "error", 5000);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // These two headers make up the whole header map; the token is sent exactly as
                // received, with no prefix.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", oAuthSK);
                return headers;
            }
        };
        AppWidgets.getRequestQueue(getApplicationContext()).add(request);
    }

    // MAIN METHODS *********************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code other than RC_SIGN_IN goes to the Facebook callback manager.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // A Google account without a photo is stored with an empty photo, which
                // MainActivity skips.
                String photo = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
                registerUser(account.getEmail(), account.getDisplayName(), photo);
            } else {
                // Any unsuccessful Google result shows the generic error.
                AppWidgets.SKToast(SignupActivity.this, getApplicationContext(), getString(R.string.something_went_wrong), "error", 5000);
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Connection failures of the Google client are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
