/*
 * Tests the recipe screens against the local ApiServer: RecipeActivity with its recent and
 * category lists, PostDetailActivity showing a post and its comment form, and CommentsActivity
 * listing comments. Posts are reached either by clicks from the home screen or directly with a
 * postID extra through load and post. Also covered are the order of the comment form's checks,
 * truncate, a post without comments, a second post opened on top of the first, unknown or
 * malformed post answers, and offline errors.
 */
package net.minemex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.minemex.activities.CommentsActivity;
import net.minemex.activities.MainActivity;
import net.minemex.activities.PostDetailActivity;
import net.minemex.activities.RecipeActivity;
import net.minemex.utils.AppWidgets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static net.minemex.FortuneTest.faulty;
import static net.minemex.QuestionsTest.error;
import static net.minemex.QuestionsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecipeTest extends Host {

    /**
     * Renders item i fresh through the list's adapter and reads the TextView with the given id.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Builds PostDetailActivity with only a postID extra and no token, without waiting.
     */
    private static PostDetailActivity load(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("postID", id);
        return Robolectric.buildActivity(PostDetailActivity.class, i).setup().get();
    }

    /**
     * Waits until postTitle is set, which these tests take as the post having loaded.
     */
    private static PostDetailActivity post(String id) {
        PostDetailActivity p = load(id);
        idleUntil(() -> p.postTitle != null);
        return p;
    }

    /**
     * Taps the add-comment button and returns the dialog it opens.
     */
    private static Dialog commentForm(PostDetailActivity p) {
        p.findViewById(R.id.postAddComment).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets one field and presses submit, leaving the other fields as they are, so successive calls
     * fill the form step by step.
     */
    private static void submit(Dialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
        d.findViewById(R.id.addCommentBtnSubmit).performClick();
    }

    @Test
    public void browsesRecipesOpensAPostAndAddsAComment() {
        signIn("ayse@ornek.com");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, withToken(MainActivity.class)).setup().get();
        // Tile main_3 on home opens RecipeActivity, which loads four recent posts and three
        // categories.
        home.findViewById(R.id.main_3).performClick();
        RecipeActivity r = next(home, RecipeActivity.class);
        ListView recent = r.findViewById(R.id.recipe_recent_list), cats = r.findViewById(R.id.recipe_categories_list);
        idleUntil(() -> recent.getCount() == 4 && cats.getCount() == 3);
        assertEquals("Çoban Salata", row(recent, 0, R.id.recentTitle));
        assertEquals("Tatlılar kategorisindeki tarifler", row(cats, 1, R.id.categoryDesc));

        // A category shows its posts and its name in the toolbar. The toolbar back button returns
        // to the lists without finishing the activity.
        cats.performItemClick(null, 0, 0);
        ListView posts = r.findViewById(R.id.recipe_catposts_list);
        idleUntil(() -> posts.getCount() == 2);
        assertEquals(View.VISIBLE, posts.getVisibility());
        assertEquals("Çorbalar", r.toolbarTitle.getText().toString());
        assertEquals("Ezogelin Çorbası", row(posts, 0, R.id.catPostsTitle));
        r.findViewById(R.id.toolbar_recipe_back).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.recipe_lists).getVisibility());
        assertEquals(r.getString(R.string.main_recipes), r.toolbarTitle.getText().toString());
        assertFalse(r.isFinishing());
        cats.performItemClick(null, 2, 2);
        idleUntil(() -> posts.getCount() == 1);
        assertEquals("Çoban Salata", row(posts, 0, R.id.catPostsTitle));
        // Back while a category is open only returns to the lists; a later back at list level
        // finishes the activity.
        r.onBackPressed();
        recent.performItemClick(null, 3, 3);
        PostDetailActivity p = next(r, PostDetailActivity.class);
        r.onBackPressed();
        assertTrue(r.isFinishing());
        idleUntil(() -> p.postTitle != null);
        assertEquals("Mercimek Çorbası", p.postTitle.getText().toString());
        assertEquals("Merve Aydın", p.postAuthor.getText().toString());
        assertEquals("2", p.postCommentCount.getText().toString());
        assertTrue(p.postContent.getText().toString().startsWith("Soğanı kavurun"));

        Dialog form = commentForm(p);
        assertEquals("Mercimek Çorbası yazısına yorum yap", ((TextView) form.findViewById(R.id.addCommentPostTitle)).getText().toString());
        // For a signed-in user the mail field is disabled and the name is prefilled.
        assertFalse(form.findViewById(R.id.addCommentMail).isEnabled());
        String name = ((TextView) form.findViewById(R.id.addCommentName)).getText().toString();
        assertTrue(name.startsWith("Ayşe"));
        submit(form, R.id.addCommentMessage, "Kimyonla denedim, harika.");
        assertFalse(form.isShowing());
        idleUntil(() -> toast().equals(p.getString(R.string.add_comment_success)));

        p.findViewById(R.id.postComments).performClick();
        CommentsActivity c = next(p, CommentsActivity.class);
        idleUntil(() -> c.commentsAdapter.getCount() == 3);
        ListView list = c.findViewById(R.id.listViewComments);
        // The new comment is the third row and carries the prefilled name and the signed-in mail.
        assertEquals(name, row(list, 2, R.id.commenterName));
        assertEquals("ayse@ornek.com", row(list, 2, R.id.commenterMail));
        assertEquals("Kimyonla denedim, harika.", row(list, 2, R.id.commenterContent));
    }

    @Test
    public void commentFormChecksFieldsInOrderAndNeedsAWholeMail() {
        // Without signIn both name and mail are editable. Errors appear one field at a time (name,
        // mail, message). The mail format is checked only once all three are filled, and text with
        // a prefix before the address is refused.
        PostDetailActivity p = post("4");
        Dialog d = commentForm(p);
        EditText name = d.findViewById(R.id.addCommentName), mail = d.findViewById(R.id.addCommentMail), msg = d.findViewById(R.id.addCommentMessage);
        assertTrue(name.isEnabled() && mail.isEnabled());
        String required = p.getString(R.string.fill_in_required);
        submit(d, R.id.addCommentName, "");
        assertEquals(required, error(name));
        submit(d, R.id.addCommentName, "Selin");
        assertEquals(required, error(mail));
        submit(d, R.id.addCommentMail, "e-posta: selin@ornek.com");
        assertEquals(required, error(msg));
        submit(d, R.id.addCommentMessage, "Tarif güzel.");
        assertEquals(p.getString(R.string.add_comment_valid_mail), error(mail));
        assertTrue(d.isShowing());
        submit(d, R.id.addCommentMail, "selin@ornek.com");
        assertFalse(d.isShowing());
        idleUntil(() -> toast().equals(p.getString(R.string.add_comment_success)));

        // truncate keeps the first n characters and adds three dots only when the text is longer:
        // 10 letters cut at 5 give five letters plus dots, while 5 letters stay unchanged.
        assertEquals("Horos...", PostDetailActivity.truncate("Horoscopes", 5));
        assertEquals("Horos", PostDetailActivity.truncate("Horos", 5));
    }

    @Test
    public void aPostWithoutCommentsSaysSoAndOpensNothing() {
        // A post with zero comments shows a no_comment toast instead of opening CommentsActivity;
        // opened directly, that screen hides its progress bar and lists nothing.
        PostDetailActivity p = post("4");
        assertEquals("0", p.postCommentCount.getText().toString());
        p.findViewById(R.id.postComments).performClick();
        assertEquals(p.getString(R.string.no_comment), toast());
        assertNull(shadowOf(p).getNextStartedActivity());
        CommentsActivity c = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(p, CommentsActivity.class).putExtra("postID", "4")).setup().get();
        idleUntil(() -> c.progressBar.getVisibility() == View.GONE);
        assertEquals(0, c.commentsAdapter.getCount());
    }

    @Test
    public void commentButtonsActOnThisPostAfterAnotherWasOpened() {
        signIn("ayse@ornek.com");
        // Opening post 4 after post 1 must leave post 1's buttons on post 1: both the comment and
        // the comments list target postID 1.
        PostDetailActivity first = post("1");
        post("4");
        submit(commentForm(first), R.id.addCommentMessage, "Kimyonla denedim, harika.");
        idleUntil(() -> toast().equals(first.getString(R.string.add_comment_success)));
        first.findViewById(R.id.postComments).performClick();
        CommentsActivity c = next(first, CommentsActivity.class);
        assertEquals("1", c.getIntent().getStringExtra("postID"));
        idleUntil(() -> c.commentsAdapter.getCount() == 3);
    }

    @Test
    public void anUnknownOrMalformedPostHidesTheProgress() throws Exception {
        // An unknown id must still close the shared progress dialog.
        load("99");
        idleUntil(() -> !AppWidgets.progressDialog.isShowing());
        // faulty, from FortuneTest, takes the server and a body with one empty result and returns
        // an HttpServer that is stopped in finally. With it, post 1 shows its error text and the
        // progress dialog is closed.
        HttpServer s = faulty(server, "{\"results\":[{}]}");
        PostDetailActivity p = load("1");
        try {
            idleUntil(() -> p.findViewById(R.id.errorTextDetail).getVisibility() == View.VISIBLE);
        } finally {
            s.stop(0);
        }
        assertFalse(AppWidgets.progressDialog.isShowing());
    }

    @Test
    public void serverDownOrNoPostShowsTheErrors() {
        // With the server stopped, RecipeActivity shows its error text, and PostDetailActivity
        // shows its error text with the detail layout hidden. CommentsActivity finishes with a
        // server_offline toast.
        server.stop();
        RecipeActivity r = Robolectric.buildActivity(RecipeActivity.class, withToken(RecipeActivity.class)).setup().get();
        idleUntil(() -> r.errorText.getVisibility() == View.VISIBLE);
        PostDetailActivity p = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(r, PostDetailActivity.class).putExtra("postID", "1")).setup().get();
        idleUntil(() -> p.findViewById(R.id.errorTextDetail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.findViewById(R.id.postDetailLayout).getVisibility());
        CommentsActivity c = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(r, CommentsActivity.class).putExtra("postID", "1")).setup().get();
        idleUntil(() -> c.isFinishing());
        assertEquals(c.getString(R.string.server_offline), toast());

        // Without a postID extra, PostDetailActivity finishes at once with a something_went_wrong
        // toast.
        PostDetailActivity none = Robolectric.buildActivity(PostDetailActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.something_went_wrong), toast());
    }
}
