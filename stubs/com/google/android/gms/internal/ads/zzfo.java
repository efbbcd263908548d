// Stand-in for an obfuscated ads internal: writes an interface's binder or a parcelable to a parcel.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class zzfo {
    public static void zza(Parcel parcel, IInterface obj) {
        parcel.writeStrongBinder(obj == null ? null : obj.asBinder());
    }

    public static void zza(Parcel parcel, Parcelable p) {
        if (p == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            p.writeToParcel(parcel, 0);
        }
    }
}
