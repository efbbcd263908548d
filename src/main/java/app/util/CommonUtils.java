/*
 * Static helpers with no shared state: most build strings from prefixes, numbers and suffixes, and
 * the rest log, write objects into a transaction parcel, or wrap a result in a future. None calls
 * another. Where a method takes baseLength, it only sets the starting capacity of a new
 * StringBuilder, so it never cuts or pads the text, and a negative value throws
 * NegativeArraySizeException. Methods that take a StringBuilder append to the caller's builder, so
 * its earlier contents stay in front.
 */
package app.util;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbae;
import com.google.android.gms.internal.ads.zzbuy;
import com.google.android.gms.internal.ads.zzdtn;
import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zzfo;

import java.util.concurrent.Executor;

public class CommonUtils{
    /**
     * Shifts progress by startValue, scales by endDiff and adds offset; for example progress 0.75,
     * startValue 0.5, endDiff 4 and offset 1 give 0.25 * 4 + 1 = 2.
     */
    public static float scaleAndOffset(float progress, float startValue, float endDiff, float offset) {
        return ((progress - startValue) * endDiff) + offset;
    }

    /**
     * Uses String.valueOf, so a null obj counts as the four characters of the word null; for
     * example obj 123 with baseLength 10 gives 3 + 10 = 13.
     */
    public static int measureLength(Object obj, int baseLength) {
        return String.valueOf(obj).length() + baseLength;
    }

    /**
     * Logs through zzbae.zzc and returns, rather than throws, a new RemoteException with no
     * message or cause, so the caller must throw it.
     */
    public static RemoteException logRemoteError(String msg, Throwable tr) {
        zzbae.zzc(msg, tr);
        return new RemoteException();
    }

    /**
     * The parcel is recycled before returning, so the caller must not read from or reuse p
     * afterwards.
     */
    public static IObjectWrapper readObjectWrapper(Parcel p) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(p.readStrongBinder());
        p.recycle();
        return wrapper;
    }

    /**
     * Wraps result and executor in a new zzbuy, hands it with prefix to zzdtn.zza, and returns
     * that same instance.
     */
    public static zzbuy newNamedFuture(Object result,
                                       Executor executor, String prefix) {
        zzbuy future = new zzbuy<>(result, executor);
        zzdtn.zza(future, prefix);
        return future;
    }

    /**
     * A null prefix or value is appended as the text null, as StringBuilder does.
     */
    public static String concatStrings(int baseLength, String prefix, String value) {
        return new StringBuilder(baseLength)
                .append(prefix)
                .append(value)
                .toString();
    }

    public static String buildStringWithInt(int baseLength, String prefix, int value) {
        return new StringBuilder(baseLength)
                .append(prefix)
                .append(value)
                .toString();
    }

    public static String buildStringWithLong(int baseLength, String prefix, long value) {
        return new StringBuilder(baseLength)
                .append(prefix)
                .append(value)
                .toString();
    }

    public static String buildStringWithLongAndString(int baseLength, String prefix, long value, String suffix) {
        return new StringBuilder(baseLength)
                .append(prefix)
                .append(value)
                .append(suffix)
                .toString();
    }

    public static String concatThreeStrings(int baseLength, String first, String second, String third) {
        return new StringBuilder(baseLength)
                .append(first)
                .append(second)
                .append(third)
                .toString();
    }

    public static String concatFourStrings(
            int baseLength, String first, String second, String third, String fourth) {
        return new StringBuilder(baseLength)
                .append(first)
                .append(second)
                .append(third)
                .append(fourth)
                .toString();
    }

    /**
     * Appends the view's toString text to the caller's builder and returns the builder's whole
     * contents, not just the added part.
     */
    public static String appendRecyclerText(RecyclerView v,
                                             StringBuilder builder) {
        builder.append(v.toString());
        return builder.toString();
    }

    public static String concatWithInt(String base, int value) {
        return base + value;
    }

    public static String concatWithObject(String base, Object obj) {
        return base + obj;
    }

    public static String concatObjectAndString(String prefix, Object obj, String suffix) {
        return prefix + obj + suffix;
    }

    public static String concatPair(String first, String second) {
        return first + second;
    }

    public static String concatTriple(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Mutates the caller's builder, so repeated calls keep growing it, and the result includes
     * everything appended before.
     */
    public static String appendObjectAndString(StringBuilder builder,
                                                Object obj, String suffix) {
        builder.append(obj);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Returns the builder instead of a string so more can be appended; for example ("a=", 1, ",
     * b=", 2) holds a=1, b=2.
     */
    public static StringBuilder buildMixedStringBuilder(int baseLength, String prefix, int firstNum, String mid, int secondNum) {
        return new StringBuilder(baseLength).append(prefix).append(firstNum).append(mid).append(secondNum);
    }

    public static StringBuilder newStringBuilder(String base) {
        return new StringBuilder().append(base);
    }

    /**
     * The Parcel returned by out.a() is written by zzfo.zza and then passed to out.b together with
     * targetIndex.
     */
    public static void writeInterfaceToTransaction(zzfm out,
                                    IInterface obj, int targetIndex) throws RemoteException {
        Parcel writer = out.a();
        zzfo.zza(writer, obj);
        out.b(targetIndex, writer);
    }

    /**
     * Same order of calls as writeInterfaceToTransaction, with the Parcelable written instead;
     * flags fills the same first argument of out.b that targetIndex fills there.
     */
    public static void writeParcelableToTransaction(zzfm out,
                                  Parcelable p, int flags) throws RemoteException {
        Parcel writer = out.a();
        zzfo.zza(writer, p);
        out.b(flags, writer);
    }

    /**
     * Returns nothing; the result exists only in the caller's builder, in alpha, beta, gamma,
     * delta order.
     */
    public static void appendFourStrings(StringBuilder builder, String alpha,
                                           String beta, String gamma, String delta) {
        builder.append(alpha);
        builder.append(beta);
        builder.append(gamma);
        builder.append(delta);
    }

    public static Bundle createStringBundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    public static String buildMixedString(int baseLength, String prefix, int value, String suffix, int secondValue) {
        return new StringBuilder(baseLength)
                .append(prefix)
                .append(value)
                .append(suffix)
                .append(secondValue)
                .toString();
    }

    public static StringBuilder newStringBuilderFour(int baseLength, String a, String b, String c, String d) {
        return new StringBuilder(baseLength)
                .append(a)
                .append(b)
                .append(c)
                .append(d);
    }

    /**
     * The tag comes last here but is passed first to Log.v; the message is msg followed by value,
     * and a null value prints as null.
     */
    public static void logVerbose(String msg, Object value, String tag) {
        Log.v(tag, msg + value);
    }

    public static StringBuilder concatToBuilder(String lhs, String rhs) {
        return new StringBuilder()
                .append(lhs)
                .append(rhs);
    }
}
