// Stand-in for an obfuscated ads internal: zza names a future with the given prefix.
package com.google.android.gms.internal.ads;

public class zzdtn {
    public static void zza(zzbuy<?> future, String prefix) {
        future.name = prefix;
    }
}
