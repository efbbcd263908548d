/*
 * Drives the articles screen under Robolectric against the local API server held in the inherited
 * server field. articles() builds the activity and waits for its first two-item list, row() and
 * text() read labels, and open() clicks a grid item and drains the main looper. The tests cover
 * switching tabs, opening an article page and backing out of it, error states with the server
 * stopped, a fast double tab switch, and leaving before a failed request answers.
 */
package net.minemex;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import net.minemex.activities.ArticlesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticlesTest extends Host {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the grid's adapter at the given position instead of reading an
     * on-screen child, so rows can be checked even when the grid has not laid its children out.
     */
    private static String row(ArticlesActivity a, int position, int id) {
        return ((TextView) a.gridView.getAdapter().getView(position, null, a.gridView).findViewById(id)).getText().toString();
    }

    private static ArticlesActivity articles() {
        ArticlesActivity a = Robolectric.buildActivity(ArticlesActivity.class, withToken(ArticlesActivity.class)).setup().get();
        // The first tab lists two articles in the server's data, so every test starts from this
        // loaded state.
        idleUntil(() -> a.gridView.getAdapter().getCount() == 2);
        return a;
    }

    private static void open(ArticlesActivity a, int position) {
        // With a null view, the position is passed as both position and id, which is what the
        // activity's item listener receives.
        a.gridView.performItemClick(null, position, position);
        // Draining the main looper runs the work posted by the click, so the detail frame is
        // already shown when open() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListArticlesAndOneOpensItsPage() {
        ArticlesActivity a = articles();
        assertEquals("İlişkide iletişimin önemi", row(a, 0, R.id.health_title));
        assertEquals("Aşk ve İlişkiler", row(a, 0, R.id.health_category));

        TabLayout tabs = a.findViewById(R.id.articles_tab_layout);
        // Tab index 3 is expected to hold one health article; the wait also checks visibility so
        // the assertions don't run while the grid is hidden for loading.
        tabs.getTabAt(3).select();
        idleUntil(() -> a.gridView.getAdapter().getCount() == 1 && a.gridView.getVisibility() == View.VISIBLE);
        assertEquals("Kahvaltının faydaları", row(a, 0, R.id.health_title));
        assertEquals("Sağlık", row(a, 0, R.id.health_category));

        open(a, 0);
        assertEquals(View.VISIBLE, a.frameLayout.getVisibility());
        assertEquals("Kahvaltının faydaları", text(a, R.id.health_detail_title));
        assertEquals("Sağlık", text(a, R.id.articles_toolbar_title));
        // The article body arrives after the title is set, so the test waits for its text and only
        // then checks that the progress view is gone.
        idleUntil(() -> text(a, R.id.health_detail_content).startsWith("Güne dengeli bir kahvaltıyla başlamak"));
        assertEquals(View.GONE, a.findViewById(R.id.health_detail_progress).getVisibility());

        // The first back only closes the article frame and restores the tab title; the second back
        // finishes the activity.
        a.findViewById(R.id.toolbar_articles_back).performClick();
        assertEquals(View.GONE, a.frameLayout.getVisibility());
        assertEquals(a.getString(R.string.main_women_love), text(a, R.id.articles_toolbar_title));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.toolbar_articles_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverDownShowsErrorsInGridAndPage() {
        ArticlesActivity a = articles();
        // Stopping the server after the list has loaded makes the article request fail, which
        // should put the offline message into the detail content view.
        server.stop();
        open(a, 1);
        idleUntil(() -> text(a, R.id.health_detail_content).equals(a.getString(R.string.server_offline)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.health_detail_content).getVisibility());

        ((TabLayout) a.findViewById(R.id.articles_tab_layout)).getTabAt(4).select();
        // A tab switch with the server down should show errorText and leave the grid with no
        // items.
        idleUntil(() -> a.errorText.getVisibility() == View.VISIBLE);
        assertEquals(0, a.gridView.getAdapter().getCount());
    }

    @Test
    public void aQuickTabSwitchListsOnlyTheLastCategoryAndStartsNoThreads() {
        ArticlesActivity a = articles();
        // Counts live Volley dispatcher threads first, so the end can prove the tab switches
        // reused the existing request queue.
        long dispatchers = dispatchers();
        TabLayout tabs = a.findViewById(R.id.articles_tab_layout);
        // Selecting tab 1 and then tab 3 at once: only the last selected category's answer may
        // reach the grid.
        tabs.getTabAt(1).select();
        tabs.getTabAt(3).select();
        idleUntil(() -> a.gridView.getAdapter().getCount() > 0 && a.gridView.getVisibility() == View.VISIBLE);
        // Keeps idling one more second so that a late answer for tab 1 has time to overwrite the
        // grid if it were not discarded.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, a.gridView.getAdapter().getCount());
        assertEquals("Kahvaltının faydaları", row(a, 0, R.id.health_title));
        assertEquals(dispatchers, dispatchers());
    }

    private static long dispatchers() {
        // Counts threads that are NetworkDispatcher instances and still alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void leavingBeforeAFailedArticleAnswersDoesNotCrash() {
        ArticlesActivity a = articles();
        server.stop();
        // Clicks the first article, destroys the activity before the failed answer arrives, then
        // waits for the queue to drain; the test passes if nothing throws.
        FortuneTest.leaveBeforeAnswer(a, () -> a.gridView.performItemClick(null, 0, 0));
    }
}
