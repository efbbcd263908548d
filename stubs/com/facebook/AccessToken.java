// Stand-in for Facebook's access token: no network; null until a login result sets it, cleared by logOut.
//
// The token holds the account handed in the login result Intent (see CallbackManager).
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static AccessToken current;

    // The login result's extras: "email", "name", "photo_url".
    final Bundle account;

    AccessToken(Bundle account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
