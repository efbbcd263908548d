// Stand-in for AdMob's MobileAds: initializing does nothing, no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
