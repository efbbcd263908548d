/*
 * Tests the horoscope screen: a grid of twelve signs whose items open a detail frame that loads a
 * reading from the local API server, with bottom navigation switching between daily, weekly,
 * monthly and yearly periods. openSign() builds the activity without a token, clicks a position
 * and drains the main looper. reading() waits until the detail text matches and is visible. Back
 * navigation order, the offline message and leaving before a failed request answers are covered
 * too.
 */
package net.minemex;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.minemex.activities.HoroscopesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HoroscopesTest extends Host {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void reading(HoroscopesActivity a, String expected) {
        // Both text and visibility are awaited, so a match while the view is still hidden during
        // loading does not pass early.
        idleUntil(() -> text(a, R.id.detail_horoscope).equals(expected)
                && a.findViewById(R.id.detail_horoscope).getVisibility() == View.VISIBLE);
    }

    private static HoroscopesActivity openSign(int position) {
        // Unlike the other screens, this one is built from a plain intent with no token.
        HoroscopesActivity a = Robolectric.buildActivity(HoroscopesActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridView_horoscopes);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void signOpensItsReadingForEachPeriod() {
        HoroscopesActivity a = openSign(1);
        GridView grid = a.findViewById(R.id.gridView_horoscopes);
        // The grid holds all twelve signs, and position 11 is the last one.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Balık", ((TextView) grid.getAdapter().getView(11, null, grid).findViewById(R.id.horoscope_title)).getText().toString());
        assertEquals(View.VISIBLE, a.frameLayout.getVisibility());
        assertEquals("Boğa", text(a, R.id.toolbar_horoscopes_title));
        // Position 1 sets both the toolbar title and the detail title; the first reading is the
        // daily one, and its date label ends with the comment string.
        assertEquals(a.getString(R.string.horoscope_boga), text(a, R.id.title_horoscope));
        reading(a, "Sabırlı olmak kazandırır.");
        assertTrue(text(a, R.id.date_horoscope).endsWith(a.getString(R.string.horoscope_detail_comment)));

        BottomNavigationView nav = a.findViewById(R.id.horoscope_detail_navigation);
        // Each period tab loads its own reading and sets the date label to that period's string.
        nav.setSelectedItemId(R.id.nav_horoscope_weekly);
        reading(a, "Sevdiklerinle huzur bulacaksın.");
        assertEquals(a.getString(R.string.horoscope_detail_week), text(a, R.id.date_horoscope));
        nav.setSelectedItemId(R.id.nav_horoscope_mouthly);
        reading(a, "İşlerin yoluna giriyor.");
        assertEquals(a.getString(R.string.horoscope_detail_mouth), text(a, R.id.date_horoscope));
        nav.setSelectedItemId(R.id.nav_horoscope_yearly);
        reading(a, "Birikim yapmak için uygun bir yıl.");
        assertEquals(a.getString(R.string.horoscope_detail_year), text(a, R.id.date_horoscope));
        nav.setSelectedItemId(R.id.nav_horoscope_daily);
        reading(a, "Sabırlı olmak kazandırır.");
        // Back on daily, the same daily text returns, but the date label is expected not to end
        // with the comment string it had on first open.
        assertFalse(text(a, R.id.date_horoscope).endsWith(a.getString(R.string.horoscope_detail_comment)));
    }

    @Test
    public void backClosesTheReadingBeforeLeavingAndAnotherSignOpens() {
        HoroscopesActivity a = openSign(0);
        reading(a, "Enerjin yüksek, yeni bir işe başla.");
        // Toolbar back only closes the frame and restores the list title; the activity stays open.
        a.findViewById(R.id.toolbar_horoscopes_back).performClick();
        assertEquals(View.GONE, a.frameLayout.getVisibility());
        assertEquals(a.getString(R.string.main_horoscopes), text(a, R.id.toolbar_horoscopes_title));
        assertFalse(a.isFinishing());

        ((GridView) a.findViewById(R.id.gridView_horoscopes)).performItemClick(null, 11, 11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Balık", text(a, R.id.toolbar_horoscopes_title));
        reading(a, "Hayallerine zaman ayır.");
        // System back follows the same two steps as the toolbar: it closes the frame first and
        // finishes only on the second press.
        a.onBackPressed();
        assertEquals(View.GONE, a.frameLayout.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void readingShowsOfflineWhenTheServerIsDown() {
        // The server stops before the sign opens, so the reading shows the offline text and the
        // progress view is hidden.
        server.stop();
        HoroscopesActivity a = openSign(2);
        reading(a, a.getString(R.string.server_offline));
        assertEquals(View.GONE, a.findViewById(R.id.horoscope_detail_progress).getVisibility());
    }

    @Test
    public void leavingBeforeAFailedReadingAnswersDoesNotCrash() {
        server.stop();
        HoroscopesActivity a = Robolectric.buildActivity(HoroscopesActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridView_horoscopes);
        // Clicks position 2 inside leaveBeforeAnswer, so the activity is destroyed before the
        // failed answer arrives; the test passes if nothing throws.
        FortuneTest.leaveBeforeAnswer(a, () -> grid.performItemClick(null, 2, 2));
    }
}
