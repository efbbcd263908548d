/*
 * Exercises QuestionsActivity and its detail fragment against the local ApiServer: the recent and
 * most-liked lists, opening a question with its replies, asking and replying under length rules,
 * liking once, leaving early, server failure, and row recycling in QuestionsAdapter and
 * RepliesAdapter. Tests read the activity's fields (listView, navView, questionsAdapter,
 * errorText, progressBar) directly and wait for answers with idleUntil. The package-visible
 * helpers toast, error and chars are reused by RecipeTest.
 */
package net.minemex;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.minemex.activities.QuestionsActivity;
import net.minemex.adapters.QuestionsAdapter;
import net.minemex.adapters.RepliesAdapter;
import net.minemex.fragments.FragmentQuestionDetail;
import net.minemex.models.QuestionsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionsTest extends Host {

    /**
     * Opens the screen with the token and waits for the three questions the server lists at first;
     * every test that uses this helper relies on that count.
     */
    private static QuestionsActivity open() {
        QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class, withToken(QuestionsActivity.class)).setup().get();
        idleUntil(() -> q.listView.getCount() == 3);
        return q;
    }

    /**
     * Renders row i fresh through the adapter, with no recycled view, so the title reflects the
     * adapter's current data.
     */
    private static String row(QuestionsActivity q, int i) {
        return ((TextView) q.questionsAdapter.getView(i, null, q.listView).findViewById(R.id.user_title)).getText().toString();
    }

    /**
     * Clicks item i, then waits until the fragment sits in frame_question_detail with its title
     * filled and at least one reply loaded. The one-element array lets the lambda hand out the
     * fragment it found, since a lambda can only capture effectively final locals.
     */
    private static FragmentQuestionDetail detail(QuestionsActivity q, int i) {
        q.listView.performItemClick(null, i, i);
        FragmentQuestionDetail[] f = new FragmentQuestionDetail[1];
        idleUntil(() -> (f[0] = (FragmentQuestionDetail) q.getFragmentManager().findFragmentById(R.id.frame_question_detail)) != null
                && f[0].question_detail_title.length() > 0 && f[0].repliesAdapter.getCount() > 0);
        return f[0];
    }

    /**
     * Returns an empty string while no toast exists, so idleUntil predicates can poll it before
     * the first toast appears.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toasts_text)).getText().toString();
    }

    /**
     * String.valueOf also accepts a missing error, giving the text null, which then fails the
     * comparison.
     */
    static String error(EditText e) {
        return String.valueOf(e.getError());
    }

    /**
     * A string of n letters a, used to hit length limits exactly; for example chars(19) is one
     * short of the 20-character title minimum.
     */
    static String chars(int n) {
        return "a".repeat(n);
    }

    @Test
    public void listsRecentAndMostLikedAndOpensOneWithAllItsReplies() {
        QuestionsActivity q = open();
        assertEquals("Kuru cilt için doğal maske tarifi", row(q, 0));
        // The most-liked tab reorders the same three questions, so both the count and the first
        // title are awaited.
        q.navView.setSelectedItemId(R.id.questions_likes);
        idleUntil(() -> q.listView.getCount() == 3 && row(q, 0).equals("Saç dökülmesi için ne önerirsiniz?"));

        FragmentQuestionDetail f = detail(q, 0);
        // Opening a question hides the list, and back shows it again and reloads the recent order.
        assertEquals(View.GONE, q.listView.getVisibility());
        assertEquals("2 beğeni", f.question_detail_likes.getText().toString());
        assertTrue(f.question_detail_content.getText().toString().startsWith("Son aylarda saçlarım"));
        assertEquals(View.VISIBLE, f.contentCardView.getVisibility());
        assertEquals("Biberiye yağı ile haftada iki kez masaj yapmayı deneyin.", f.user_replies.getText().toString());
        // user_replies and the adapter hold different reply texts; for this question the adapter
        // holds one item.
        assertEquals(1, f.repliesAdapter.getCount());
        assertEquals("Demir ve D vitamini değerlerinizi de kontrol ettirin.", f.repliesAdapter.getItem(0).getUser_question());

        q.onBackPressed();
        assertEquals(View.VISIBLE, q.listView.getVisibility());
        idleUntil(() -> q.listView.getCount() == 3 && row(q, 0).equals("Kuru cilt için doğal maske tarifi"));
    }

    @Test
    public void askingNeedsTitle20AndContent50ThenTheNewQuestionIsListed() {
        signIn("ayse@ornek.com");
        QuestionsActivity q = open();
        q.navView.setSelectedItemId(R.id.questions_add);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText title = d.findViewById(R.id.question_add_title), content = d.findViewById(R.id.question_add_content);
        View submit = d.findViewById(R.id.question_add_btn_submit);

        // Errors come in order: empty title, title under 20, empty content, content under 50. The
        // dialog stays open until all checks pass.
        submit.performClick();
        assertEquals(q.getString(R.string.fill_in_required), error(title));
        title.setText(chars(19));
        submit.performClick();
        assertEquals(q.getString(R.string.question_add_min_title), error(title));
        title.setText(chars(20));
        submit.performClick();
        assertEquals(q.getString(R.string.fill_in_required), error(content));
        content.setText(chars(49));
        submit.performClick();
        assertEquals(q.getString(R.string.question_add_min_content), error(content));
        assertTrue(d.isShowing());

        content.setText(chars(50));
        // The counter shows the content length, here 50. After submit the dialog closes and the
        // new question heads the list as a fourth row.
        assertEquals("Karakter: 50", ((TextView) d.findViewById(R.id.question_add_length)).getText().toString());
        submit.performClick();
        assertFalse(d.isShowing());
        idleUntil(() -> q.listView.getCount() == 4);
        assertEquals(chars(20), row(q, 0));
        assertEquals(q.getString(R.string.question_add_success), toast());
    }

    @Test
    public void likeOnceThenAlreadyLikedAndAReplyNeeds25Characters() {
        signIn("ayse@ornek.com");
        QuestionsActivity q = open();
        FragmentQuestionDetail f = detail(q, 2);
        // A second like on the same question yields user_already instead of user_liked.
        f.user_add_like_btn.performClick();
        idleUntil(() -> toast().equals(q.getString(R.string.user_liked)));
        f.user_add_like_btn.performClick();
        idleUntil(() -> toast().equals(q.getString(R.string.user_already)));

        f.user_add_comment_btn.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText text = d.findViewById(R.id.question_add_content);
        // Replies use the same minimum-content string, with the limit at 25: 24 characters keep
        // the dialog open, and 25 post the reply as the second adapter item and update the count
        // header to 2.
        text.setText(chars(24));
        d.findViewById(R.id.question_add_btn_submit).performClick();
        assertEquals(q.getString(R.string.question_add_min_content), error(text));
        assertTrue(d.isShowing());
        text.setText(chars(25));
        d.findViewById(R.id.question_add_btn_submit).performClick();
        assertFalse(d.isShowing());
        idleUntil(() -> toast().equals(q.getString(R.string.question_replies_success)) && f.repliesAdapter.getCount() == 2);
        assertEquals(chars(25), f.repliesAdapter.getItem(1).getUser_question());
        assertEquals("Tüm yanıtlar (2)", f.question_details_comments.getText().toString());
    }

    @Test
    public void leavingBeforeTheQuestionArrivesDoesNotCrash() {
        QuestionsActivity q = open();
        // Hands FortuneTest.leaveBeforeAnswer a click on the first question as the action; the
        // test passes if nothing throws.
        FortuneTest.leaveBeforeAnswer(q, () -> q.listView.performItemClick(null, 0, 0));
    }

    @Test
    public void serverDownShowsTheErrorText() {
        // Stopping the server first makes the list request fail; errorText shows server_offline
        // and the progress bar is hidden.
        server.stop();
        QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class, withToken(QuestionsActivity.class)).setup().get();
        idleUntil(() -> q.errorText.getVisibility() == View.VISIBLE);
        assertEquals(q.getString(R.string.server_offline), q.errorText.getText().toString());
        assertEquals(View.GONE, q.progressBar.getVisibility());
    }

    /**
     * Builds a model with only the type and photo set, which is all the row views under test need.
     */
    private static QuestionsModel user(String type, String photo) {
        QuestionsModel m = new QuestionsModel();
        m.setUser_type(type);
        m.setUser_photo(photo);
        return m;
    }

    @Test
    public void aRecycledRowShowsItsOwnUserTypeAndPhoto() {
        QuestionsActivity q = open();
        List<QuestionsModel> users = Arrays.asList(user("normal", "http://localhost:8765/img/u1.png"), user("vip", ""));
        ArrayAdapter<?>[] adapters = {new QuestionsAdapter(q, users), new RepliesAdapter(q, users)};
        int[][] ids = {{R.id.user_type, R.id.user_img_type, R.id.user_img}, {R.id.item_reply_type, R.id.item_reply_img_type, R.id.item_reply_img}};
        for (int i = 0; i < adapters.length; i++) {
            View row = adapters[i].getView(0, null, q.listView);
            ImageView photo = row.findViewById(ids[i][2]);
            idleUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.no_image);
            assertEquals(View.GONE, row.findViewById(ids[i][0]).getVisibility());

            adapters[i].getView(1, row, q.listView);
            assertEquals(View.VISIBLE, row.findViewById(ids[i][0]).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(ids[i][1]).getVisibility());
            assertEquals(R.drawable.no_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
        }
    }
}
