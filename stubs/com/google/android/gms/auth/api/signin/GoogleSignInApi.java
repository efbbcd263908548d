// Stand-in for Google sign-in: no network; the account is the one handed in the sign-in result Intent.
//
// The host's part (the Google account picker) is played by whoever drives the app: it answers the
// Intent from getSignInIntent with a result Intent holding these String extras:
//   "email"         the account's email (required: without it the sign-in has failed)
//   "name"          the account's name
//   "photo_url"     the account's photo URL (optional)
// signOut answers Status.RESULT_SUCCESS to its callback on the main thread.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    // What signOut returns: its callback is answered once, later, on the main thread.
    public static class PendingStatus {
        public void setResultCallback(final ResultCallback<Status> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(Status.RESULT_SUCCESS);
                }
            });
        }
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra("photo_url");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("name"), photo == null ? null : Uri.parse(photo)));
    }

    public PendingStatus signOut(GoogleApiClient client) {
        return new PendingStatus();
    }
}
