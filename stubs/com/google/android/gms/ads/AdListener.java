// Stand-in for AdMob's AdListener: no ad ever loads, so no callback is made.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
