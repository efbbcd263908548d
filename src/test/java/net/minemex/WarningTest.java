/*
 * Checks how WarningActivity uses the type extra and the extras that go with it to choose its text
 * and what its single button does. The button finishes for maintenance, opens a URL for
 * store_required and update, and goes home when no extras are given. Each activity is built from
 * an explicit intent, as another screen would start it.
 */
package net.minemex;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import net.minemex.activities.MainActivity;
import net.minemex.activities.WarningActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WarningTest extends Host {

    private static WarningActivity warning(Intent intent) {
        return Robolectric.buildActivity(WarningActivity.class, intent).setup().get();
    }

    /**
     * Explicit intent to WarningActivity carrying only the type extra; callers chain any further
     * extras onto it.
     */
    private static Intent type(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), WarningActivity.class).putExtra("type", type);
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.extras_text)).getText().toString();
    }

    @Test
    public void eachTypeShowsItsTextAndButton() {
        // A banned user gets the banned text; its button is not exercised here.
        WarningActivity banned = warning(type("banned"));
        assertEquals(banned.getString(R.string.user_banned), text(banned));

        WarningActivity maintenance = warning(type("maintenance"));
        assertEquals(maintenance.getString(R.string.maintenance_exist), text(maintenance));
        // The maintenance button finishes the activity.
        maintenance.findViewById(R.id.extras_button).performClick();
        assertTrue(maintenance.isFinishing());

        WarningActivity store = warning(type("store_required").putExtra("download_url", "http://localhost:8765/app"));
        assertEquals(store.getString(R.string.play_store_required), text(store));
        store.findViewById(R.id.extras_button).performClick();
        // The store_required button starts an activity whose data is the download_url extra.
        assertEquals("http://localhost:8765/app", shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateTextFollowsTheUpdateTypeAndOpensTheUrl() {
        // update_type standart selects the update-available text and the update button label. The
        // click opens update_url and finishes.
        WarningActivity standard = warning(type("update").putExtra("update_type", "standart").putExtra("update_url", "http://localhost:8765/app"));
        assertEquals(standard.getString(R.string.update_avaiblale_text), text(standard));
        assertEquals(standard.getString(R.string.update_app), ((Button) standard.findViewById(R.id.extras_button)).getText().toString());
        standard.findViewById(R.id.extras_button).performClick();
        assertEquals("http://localhost:8765/app", shadowOf(standard).getNextStartedActivity().getDataString());
        assertTrue(standard.isFinishing());

        // Any other update_type, as here, gets the other update text.
        WarningActivity other = warning(type("update").putExtra("update_type", "zorunlu").putExtra("update_url", "x"));
        assertEquals(other.getString(R.string.update_unforce_text), text(other));
    }

    @Test
    public void noExtrasLeadsBackHome() {
        // An intent with no extras shows something_went_wrong, and the button starts MainActivity.
        WarningActivity none = warning(new Intent(RuntimeEnvironment.getApplication(), WarningActivity.class));
        assertEquals(none.getString(R.string.something_went_wrong), text(none));
        none.findViewById(R.id.extras_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }
}
