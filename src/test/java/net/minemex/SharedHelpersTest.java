/*
 * Exercises static helpers used across the app and bundled libraries under Robolectric. These are
 * the custom toast and progress dialog of AppWidgets, its VIP flag and ad calls, string building
 * in CommonUtils, EventBus, Ordering, the ID3 frame filter and track-update forwarding. Tests that
 * need a Context build a WarningActivity only to host the helpers. assertToast reads whichever
 * toast was shown last, so it must run right after the call it checks. AppWidgets keeps
 * progressDialog, mInterstitialAd and adRequest in static fields, so tests reset or replace them
 * before relying on them.
 */
package net.minemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.interactivemedia.v3.internal.Ordering;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.components.EventBus;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import net.minemex.activities.WarningActivity;
import net.minemex.utils.AppWidgets;
import net.minemex.utils.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

import app.media.id3.Id3FrameFilter;
import app.media.track.TrackSelectionUtils;
import app.util.CommonUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SharedHelpersTest extends Host {

    /**
     * Creates, starts and resumes a fresh WarningActivity through Robolectric. It serves only as a
     * Context, as the window a dialog attaches to, and as the activity a failing hide finishes.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(WarningActivity.class).setup().get();
    }

    /**
     * Checks the latest toast against the custom layout: its text view, the card background colour
     * resolved from the colour resource, and the resource id the image drawable was created from.
     * If the toast view is not that layout, a findViewById returns null and the cast chain throws.
     */
    private static void assertToast(Activity a, String text, int color, int image) {
        Toast t = ShadowToast.getLatestToast();
        assertEquals(text, ((TextView) t.getView().findViewById(R.id.custom_toasts_text)).getText().toString());
        assertEquals(a.getResources().getColor(color), ((CardView) t.getView().findViewById(R.id.custom_toasts_cardview)).getCardBackgroundColor().getDefaultColor());
        assertEquals(image, shadowOf(((ImageView) t.getView().findViewById(R.id.custom_toasts_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void toastTypeSetsColourAndImageUnknownKeepsTheDefault() {
        Activity a = activity();
        // A known type picks its own colour and icon: success gives green with the success image.
        AppWidgets.SKToast(a, a, "Tamam", "success", Toast.LENGTH_SHORT);
        assertToast(a, "Tamam", R.color.green_500, R.drawable.ic_success);
        // An unrecognised type string does not fail; it falls back to the info style, light blue
        // with the info icon.
        AppWidgets.SKToast(a, a, "Bilgi", "başka", Toast.LENGTH_SHORT);
        assertToast(a, "Bilgi", R.color.light_blue_500, R.drawable.ic_info);
    }

    @Test
    public void showClosesTheDialogStillShowingAndHideWithoutOneFinishesWithAnErrorToast() {
        // The field is static and outlives earlier tests, so it is cleared first and the first
        // show below starts from no dialog.
        AppWidgets.progressDialog = null;
        Activity a = activity();
        AppWidgets.progressDialog("show", a);
        ProgressDialog first = AppWidgets.progressDialog;
        assertTrue(first.isShowing());
        // The dialog is not cancellable, so a back press cannot dismiss it.
        assertFalse(shadowOf(first).isCancelable());
        // A second show while the first dialog is still up must dismiss that first dialog before
        // the field holds the new one.
        AppWidgets.progressDialog("show", a);
        assertFalse(first.isShowing());
        // Hiding while a dialog exists only dismisses it and leaves the activity running.
        AppWidgets.progressDialog("hide", a);
        assertFalse(AppWidgets.progressDialog.isShowing());
        assertFalse(a.isFinishing());

        // A second hide, with no dialog left showing, counts as an error. The activity is finished
        // and a long toast appears, red with the forbidden icon and the something_went_wrong text.
        AppWidgets.progressDialog("hide", a);
        assertTrue(a.isFinishing());
        assertToast(a, a.getString(R.string.something_went_wrong), R.color.red_600, R.drawable.ic_forbidden);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void vipFlagAndAdsShownOnlyWhenLoaded() {
        Activity a = activity();
        // With nothing stored the flag reads false; it comes from the PREF_ISVIP boolean in the
        // PREF_TITLE preferences file.
        assertFalse(AppWidgets.getVIP(a));
        a.getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).edit().putBoolean(Keys.PREF_ISVIP, true).commit();
        assertTrue(AppWidgets.getVIP(a));

        // Single-element arrays let the anonymous subclass change values the test reads
        // afterwards, since captured locals must be effectively final.
        boolean[] loaded = {false};
        int[] shown = {0};
        // Replaces the static interstitial with a subclass whose loaded state the test controls
        // and which counts show calls instead of showing an ad.
        AppWidgets.mInterstitialAd = new InterstitialAd(a) {
            @Override public boolean isLoaded() { return loaded[0]; }
            @Override public void show() { shown[0]++; }
        };
        // While not loaded, interstitialAD must not show anything. Once loaded it shows exactly
        // once for one call.
        AppWidgets.interstitialAD();
        assertEquals(0, shown[0]);
        loaded[0] = true;
        AppWidgets.interstitialAD();
        assertEquals(1, shown[0]);

        AdRequest[] sent = {null};
        // bannerAD must load the banner with the shared static adRequest itself, not a new
        // request; the overridden loadAd captures what it receives.
        AppWidgets.bannerAD(new AdView(a, null) {
            @Override public void loadAd(AdRequest r) { sent[0] = r; }
        });
        assertNotNull(sent[0]);
        assertSame(AppWidgets.adRequest, sent[0]);
    }

    @Test
    public void appendTwoStringsExtendsTheCallersBuilder() {
        // appendTwoStrings appends both parts to the caller's builder in place and returns the
        // whole text, so the builder keeps the appended tail afterwards.
        StringBuilder url = new StringBuilder("api/CheckVIP?token=t");
        assertEquals("api/CheckVIP?token=t&user_email=a%40b", CommonUtils.appendTwoStrings(url, "&user_email=", "a%40b"));
        assertEquals("api/CheckVIP?token=t&user_email=a%40b", url.toString());
        // newStringBuilder returns a builder seeded with the text and still open to further
        // appends.
        assertEquals("Başlık - yorum", CommonUtils.newStringBuilder("Başlık").append(" - yorum").toString());
    }

    /**
     * Tag of the executor that ran the most recent task; the handler reads it to record which
     * executor delivered each event.
     */
    private static String where;

    /**
     * Records its tag, then runs the task on the calling thread, so dispatch is synchronous and
     * the test can see which executor was used.
     */
    private static Executor tagged(String tag) {
        return r -> { where = tag; r.run(); };
    }

    /**
     * Wraps a string payload in an Event of type String, the type the bus matches against
     * subscriptions.
     */
    private static Event<String> event(String s) {
        return new Event<>(String.class, s);
    }

    @Test
    public void eventBusQueuesUntilStartedThenDispatchesThroughTheHandlersExecutor() {
        List<String> log = new ArrayList<>();
        EventBus bus = new EventBus(tagged("varsayılan"));
        EventHandler<String> handler = e -> log.add(where + ":" + e.getPayload());
        bus.subscribe(String.class, handler);
        // This supertype subscriber never appears in the log below, so the bus delivers String
        // events only to subscriptions for exactly String.
        bus.subscribe(CharSequence.class, e -> log.add("üst tür"));
        // Events published before publishing is enabled are queued, not delivered.
        bus.publish(event("a"));
        bus.publish(event("b"));
        assertTrue(log.isEmpty());

        // Enabling flushes the queue in publish order through the bus's default executor, the one
        // given to its constructor.
        bus.enablePublishingAndFlushPending();
        assertEquals(Arrays.asList("varsayılan:a", "varsayılan:b"), log);
        // Subscribing the same handler again with its own executor replaces the earlier executor.
        // Event c therefore arrives once, tagged kendi, not twice.
        bus.subscribe(String.class, tagged("kendi"), handler);
        // A second enable finds nothing pending and delivers nothing extra.
        bus.enablePublishingAndFlushPending();
        bus.publish(event("c"));
        assertEquals(Arrays.asList("varsayılan:a", "varsayılan:b", "kendi:c"), log);
        // After unsubscribing, d reaches no handler, so the log stays at three entries.
        bus.unsubscribe(String.class, handler);
        bus.publish(event("d"));
        assertEquals(3, log.size());
    }

    @Test
    public void orderingIsNotWrappedTwiceAndOrdersByKey() {
        Ordering<String> byLength = Ordering.from(Comparator.comparingInt(String::length));
        // from hands back an argument that is already an Ordering instead of wrapping it again.
        assertSame(byLength, Ordering.from(byLength));
        List<String> words = new ArrayList<>(Arrays.asList("ccc", "a", "bb"));
        words.sort(byLength);
        assertEquals(Arrays.asList("a", "bb", "ccc"), words);
        // onResultOf compares values by the function's result. The builders are compared by the
        // length of their text, so "aa" (length 2) ranks after "b" (length 1).
        Ordering<StringBuilder> byText = byLength.onResultOf(StringBuilder::toString);
        assertTrue(byText.compare(new StringBuilder("aa"), new StringBuilder("b")) > 0);
    }

    @Test
    public void id3FilterRejectsFramesAndTrackUpdateForwardsTheDurations() {
        // The filter must reject this frame, given as version 4 and four id characters.
        assertFalse(Id3FrameFilter.INSTANCE.evaluate(4, 'T', 'I', 'T', '2'));
        long[] got = new long[3];
        // The lambda records the three values it receives, so the test can check they were
        // forwarded.
        TrackSelection selection = (p, b, av) -> { got[0] = p; got[1] = b; got[2] = av; };
        // updateTrack must pass the first three values through in the same order, with the two
        // trailing nulls accepted.
        TrackSelectionUtils.updateTrack(selection, 1, 2, 3, null, null);
        assertArrayEquals(new long[]{1, 2, 3}, got);
        // The deprecated form must throw UnsupportedOperationException rather than forward; fail()
        // catches a silent return.
        try {
            TrackSelectionUtils.updateTrackDeprecated(selection, 1, 2, 3);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
