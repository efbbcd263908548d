/*
 * Checks what SplashActivity does with the local ApiServer's answer. On success it stores the
 * policy texts and opens home with the token. For maintenance or a different version it opens
 * WarningActivity. With the server down it shows an offline dialog whose retry button starts over.
 * ApiServer's static maintenance and version fields steer the server's answer. find locates dialog
 * texts by walking the view tree, because the offline dialog is matched by its text.
 */
package net.minemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.minemex.activities.MainActivity;
import net.minemex.activities.SplashActivity;
import net.minemex.activities.WarningActivity;
import net.minemex.utils.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends Host {

    /** The view in the dialog showing this text (asserted present). */
    static TextView find(Dialog d, String text) {
        // Searches from the window's decor view so the title, message and buttons are all covered.
        // The text doubles as the assertion message, so a miss names what was missing.
        TextView t = find(d.getWindow().getDecorView(), text);
        assertNotNull(text, t);
        return t;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the target, or null if
     * none does. contentEquals compares with any CharSequence, including spanned text.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // The instanceof test sits in the loop condition, so a plain View skips the loop without a
        // cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void storesPolicyAndOpensHomeWithToken() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On success home receives the server's token in the oAuth extra, and splash finishes.
        assertEquals(ApiServer.token, started(splash, MainActivity.class).getStringExtra("oAuth"));
        assertTrue(splash.isFinishing());
        SharedPreferences p = splash.getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE);
        // The policy text and its update line are stored for sign-up's consent dialog.
        assertTrue(p.getString(Keys.PREF_POLICY_TEXT, "").startsWith("Adınız, e-posta"));
        assertEquals("Son güncelleme: 01.06.2019", p.getString(Keys.PREF_POLICY_UPDATE, ""));
    }

    @Test
    public void maintenanceAndOtherVersionOpenTheWarning() {
        // maintenance is static server state; it is set back to false below before the version
        // case.
        ApiServer.maintenance = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("maintenance", started(splash, WarningActivity.class).getStringExtra("type"));
        assertTrue(splash.isFinishing());

        ApiServer.maintenance = false;
        // A server version the app does not match leads to an update warning, with kind and store
        // URL passed as extras. The policy text is not stored on this path.
        ApiServer.version = "8.3";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent update = started(splash, WarningActivity.class);
        assertEquals("update", update.getStringExtra("type"));
        assertEquals("standart", update.getStringExtra("update_type"));
        assertEquals("https://play.google.com/store/apps/details?id=net.minemex", update.getStringExtra("update_url"));
        assertFalse(splash.getSharedPreferences(Keys.PREF_TITLE, Context.MODE_PRIVATE).contains(Keys.PREF_POLICY_TEXT));
    }

    @Test
    public void serverDownShowsOfflineDialogWhoseRetryWorksOnceBack() throws Exception {
        // With the server stopped the request fails; the test waits until a dialog appears.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        find(d, splash.getString(R.string.server_offline));
        // While the dialog shows, the progress bar is hidden and no screen has been started.
        assertEquals(View.GONE, splash.findViewById(R.id.splashProgress).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The restarted server is assigned back to the inherited server field. Retry then shows
        // the progress bar again and, with the server back, reaches home.
        server = ApiServer.start(8765);
        find(d, splash.getString(R.string.try_again)).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashProgress).getVisibility());
        assertEquals(ApiServer.token, started(splash, MainActivity.class).getStringExtra("oAuth"));
    }
}
