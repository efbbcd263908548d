// Stand-in for Google sign-in's Auth entry point: the sign-in API key and the GoogleSignInApi, no network.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    // A key that GoogleApiClient.Builder.addApi accepts; it carries nothing.
    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
