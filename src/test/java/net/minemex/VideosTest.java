/*
 * Tests VideosActivity's two views against the local ApiServer. One is a grid of videos per
 * category. The other is a detail page that replaces the grid in the same activity, with a player
 * that can open FullscreenActivity. Tests read the activity's gridView, progressBar,
 * relativeLayout, frameLayout, errorText and mVideoURL fields directly. They also check that back
 * first leaves the detail page and only then finishes, that a stopped server shows errors in the
 * page or grid, and how FullscreenActivity handles an image, a video or an empty extra.
 */
package net.minemex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.minemex.activities.FullscreenActivity;
import net.minemex.activities.VideosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends Host {

    /**
     * Text of a TextView in the activity's current layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view for a position straight from the adapter with no convertView, so it
     * works whether or not the grid has laid that row out.
     */
    private static String row(GridView grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    /**
     * Clicks the item as the grid would, with a null view and an id equal to the position, then
     * runs the main-thread tasks the click posted.
     */
    private static void open(VideosActivity v, int position) {
        v.gridView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FullscreenActivity fullscreen(Intent intent) {
        return Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
    }

    @Test
    public void categoryGridOpensVideoPageAndFullScreen() {
        VideosActivity v = Robolectric.buildActivity(VideosActivity.class, withToken(VideosActivity.class)).setup().get();
        // The default category loads two videos.
        idleUntil(() -> v.gridView.getAdapter().getCount() == 2);
        assertEquals("Sabah esneme hareketleri", row(v.gridView, 0, R.id.videos_title));
        // An unknown category, with false as second argument, ends with an empty grid once loading
        // finishes: progress hidden, grid shown.
        v.getVideos("yok", false);
        idleUntil(() -> v.progressBar.getVisibility() == View.GONE && v.gridView.getVisibility() == View.VISIBLE);
        assertEquals(0, v.gridView.getAdapter().getCount());
        // The food button reloads the grid with that category's single video.
        v.findViewById(R.id.videos_btn_food).performClick();
        idleUntil(() -> v.gridView.getAdapter().getCount() == 1 && v.gridView.getVisibility() == View.VISIBLE);
        assertEquals("Pratik mercimek çorbası", row(v.gridView, 0, R.id.videos_title));
        assertEquals("yemek", row(v.gridView, 0, R.id.videos_category));

        // Opening a video hides the grid layout and sets the toolbar title at once; the
        // description and video URL arrive later from the server.
        open(v, 0);
        assertEquals("Pratik mercimek çorbası", text(v, R.id.toolbar_videos_title));
        assertEquals(View.GONE, v.relativeLayout.getVisibility());
        idleUntil(() -> text(v, R.id.video_description).equals("Yirmi dakikada hazır, doyurucu bir çorba."));
        assertEquals("http://localhost:8765/media/v3.mp4", v.mVideoURL);

        // The fullscreen control inside the player is found by its tag. It starts
        // FullscreenActivity, which the test then builds from that intent.
        v.findViewById(R.id.video_player).findViewWithTag("fullscreen").performClick();
        Intent started = shadowOf(v).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        FullscreenActivity f = fullscreen(started);
        assertEquals(View.VISIBLE, f.findViewById(R.id.player_view).getVisibility());
        // Fullscreen video is locked to landscape, and tapping the fullscreen control again
        // finishes it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, f.getRequestedOrientation());
        f.findViewById(R.id.player_view).findViewWithTag("fullscreen").performClick();
        assertTrue(f.isFinishing());

        // Toolbar back closes the detail frame, shows the grid again and restores the videos title
        // without finishing. Only a back press from the grid finishes the activity.
        v.findViewById(R.id.toolbar_videos_back).performClick();
        assertEquals(View.GONE, v.frameLayout.getVisibility());
        assertEquals(View.VISIBLE, v.relativeLayout.getVisibility());
        assertEquals(v.getString(R.string.main_videos), text(v, R.id.toolbar_videos_title));
        assertFalse(v.isFinishing());
        v.onBackPressed();
        assertTrue(v.isFinishing());
    }

    @Test
    public void serverDownShowsErrorsInPageAndGrid() {
        VideosActivity v = Robolectric.buildActivity(VideosActivity.class, withToken(VideosActivity.class)).setup().get();
        idleUntil(() -> v.gridView.getAdapter().getCount() == 2);
        // Stopping the server after the grid has loaded makes the detail request fail. The
        // description shows server_offline and no video URL is set.
        server.stop();
        open(v, 1);
        idleUntil(() -> text(v, R.id.video_description).equals(v.getString(R.string.server_offline)));
        assertNull(v.mVideoURL);
        v.findViewById(R.id.toolbar_videos_back).performClick();
        assertEquals(View.GONE, v.frameLayout.getVisibility());
        // A back press while a detail page is open returns to the grid instead of finishing.
        open(v, 1);
        v.onBackPressed();
        assertEquals(View.VISIBLE, v.relativeLayout.getVisibility());
        assertFalse(v.isFinishing());

        // Loading a category with the server down shows errorText and leaves the grid empty.
        v.findViewById(R.id.videos_btn_kid).performClick();
        idleUntil(() -> v.errorText.getVisibility() == View.VISIBLE);
        assertEquals(0, v.gridView.getAdapter().getCount());
    }

    @Test
    public void leavingBeforeTheVideoArrivesDoesNotCrash() {
        VideosActivity v = Robolectric.buildActivity(VideosActivity.class, withToken(VideosActivity.class)).setup().get();
        idleUntil(() -> v.gridView.getAdapter().getCount() == 2);
        // The shared FortuneTest helper opens a video while the activity is left before the server
        // answers; the test expects nothing to crash.
        FortuneTest.leaveBeforeAnswer(v, () -> v.gridView.performItemClick(null, 0, 0));
    }

    @Test
    public void fullScreenShowsOneImageOrClosesWithoutExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class);
        // An ImageURL extra shows the image view, hides the player and locks portrait; back
        // finishes.
        FullscreenActivity image = fullscreen(new Intent(intent).putExtra("ImageURL", "http://localhost:8765/img/p1.png"));
        assertEquals(View.VISIBLE, image.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.player_view).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, image.getRequestedOrientation());
        image.onBackPressed();
        assertTrue(image.isFinishing());

        // An empty VideoURL counts as nothing to show. The activity finishes at once with the
        // something_went_wrong toast.
        FullscreenActivity none = fullscreen(new Intent(intent).putExtra("VideoURL", ""));
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.something_went_wrong),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toasts_text)).getText().toString());
    }
}
