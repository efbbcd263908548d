// Stand-in for an obfuscated ads internal: zzc logs an error message with its cause.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzbae {
    public static void zzc(String msg, Throwable tr) {
        Log.e("Ads", msg, tr);
    }
}
