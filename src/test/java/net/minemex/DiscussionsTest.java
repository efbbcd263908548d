/*
 * Exercises the discussion screen for one question against the local API server. The question is
 * chosen by intent extras. The tests cover listing replies, the all-replies dialog, posting a
 * reply through the add dialog, and the messages for no replies, empty or too-short text, a
 * refused reply and a stopped server. The chars, error and toast helpers are shared with
 * QuestionsTest.
 */
package net.minemex;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.minemex.activities.DiscussionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static net.minemex.QuestionsTest.chars;
import static net.minemex.QuestionsTest.error;
import static net.minemex.QuestionsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DiscussionsTest extends Host {

    /**
     * dataID selects the discussion the server returns: "1" has two replies and "9" has none in
     * the server's data.
     */
    private static DiscussionsActivity open(String id) {
        return Robolectric.buildActivity(DiscussionsActivity.class, withToken(DiscussionsActivity.class).putExtra("dataID", id)
                .putExtra("dataTitle", "Evden çalışan anneler").putExtra("dataReplies", "2")).setup().get();
    }

    /**
     * Opens the add dialog through the floating button, fills its content and submits. It returns
     * the dialog so callers can check whether it closed or which field error it shows.
     */
    private static Dialog replyDialog(DiscussionsActivity a, String text) {
        a.floatingActionButtonAdd.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.question_add_content)).setText(text);
        d.findViewById(R.id.question_add_btn_submit).performClick();
        return d;
    }

    @Test
    public void showsTheRepliesAndAddsOne() {
        signIn("ayse@ornek.com");
        DiscussionsActivity a = open("1");
        idleUntil(() -> a.repliesAdapter.getCount() == 2);
        assertEquals("Tüm yanıtlar (2)", a.discussions_comments.getText().toString());
        // Clicking the reply summary opens a dialog listing every reply; row 1 is the second
        // reply.
        a.relativeLayout.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals("Yanıtlar (2)", ((TextView) list.findViewById(R.id.comments_count)).getText().toString());
        ListView lv = list.findViewById(R.id.comments_list);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Eşimle nöbetleşe çalışıyoruz.", ((TextView) row.findViewById(R.id.item_reply_content)).getText().toString());
        assertEquals("Merve Aydın", ((TextView) row.findViewById(R.id.item_reply_fullname)).getText().toString());
        list.findViewById(R.id.bt_close).performClick();

        // Twenty-five characters pass validation, so the dialog closes on submit. Once the server
        // answers, the count label goes from 2 to 3 and the new reply is appended at index 2.
        assertFalse(replyDialog(a, chars(25)).isShowing());
        idleUntil(() -> a.discussions_comments.getText().toString().equals("Tüm yanıtlar (3)"));
        assertEquals(3, a.repliesAdapter.getCount());
        assertEquals(chars(25), a.repliesAdapter.getItem(2).getUser_question());
        assertEquals(a.getString(R.string.discussions_replies_success), toast());
    }

    @Test
    public void noRepliesShortRepliesAndARefusedReplyShowTheirMessages() {
        DiscussionsActivity a = open("9");
        // Discussion 9 has no replies, so the error view shows the no-replies text and the reply
        // summary layout stays hidden.
        idleUntil(() -> a.discussions_error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.dis_replies_no_exist), a.discussions_error.getText().toString());
        assertEquals(View.GONE, a.relativeLayout.getVisibility());

        Dialog d = replyDialog(a, "");
        EditText text = d.findViewById(R.id.question_add_content);
        // Empty text gives the required-field error.
        assertEquals(a.getString(R.string.fill_in_required), error(text));
        text.setText(chars(24));
        d.findViewById(R.id.question_add_btn_submit).performClick();
        // Twenty-four characters give the minimum-content error and keep the dialog open, which
        // makes 25 the shortest accepted length.
        assertEquals(a.getString(R.string.question_add_min_content), error(text));
        assertTrue(d.isShowing());
        text.setText(chars(25));
        d.findViewById(R.id.question_add_btn_submit).performClick();
        // This reply passes validation but the server refuses it, so the generic failure toast
        // shows and nothing is added to the adapter.
        idleUntil(() -> toast().equals(a.getString(R.string.something_went_wrong)));
        assertEquals(0, a.repliesAdapter.getCount());
        // With the server stopped, the same valid reply yields the offline toast instead.
        server.stop();
        replyDialog(a, chars(25));
        idleUntil(() -> toast().equals(a.getString(R.string.server_offline)));
    }
}
