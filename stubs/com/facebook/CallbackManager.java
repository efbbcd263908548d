// Stand-in for Facebook's CallbackManager: hands the login activity's result to the registered login callback.
//
// The host's part (Facebook's login screen) is played by whoever drives the app: it answers the
// Intent that LoginManager.logInWithReadPermissions starts (request code LOGIN_REQUEST_CODE) with
// RESULT_OK and a result Intent holding these String extras:
//   "email"      the account's email (required: without it the login has failed)
//   "name"       the account's name
//   "photo_url"  the account's photo URL (optional)
// RESULT_CANCELED is a cancelled login.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class CallbackManager {
    // Fits the lower 16 bits that a support-library activity allows for a request code.
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private FacebookCallback<AccessToken> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // Used by the LoginManager stand-in.
    public void setLoginCallback(FacebookCallback<AccessToken> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("email") != null) {
            loginCallback.onSuccess(new AccessToken(data.getExtras()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("Facebook login failed"));
        }
        return true;
    }
}
