/*
 * Evaluates the helper of a finished task on the evaluation screen, then checks the helper's list
 * of evaluations. Before each test user A logs in, and A's seeded task 取送文件 is marked complete in
 * the Store with B as its friend. The evaluation screen is then built with friend_id and task_id
 * extras. One test gives four stars and text, waits for the screen to finish, then opens B's
 * comment list and reads its first row and count header. The other submits nothing and expects the
 * screen to stay open.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.fragment.order.OrderScreens;
import com.mivovel.view.EditText;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 18: after paying, A evaluates B on the evaluation screen the payment opens, and B's list of
 * evaluations shows it. Without stars the server refuses it and the screen stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCommentActivityTest extends OrderScreens {
    /**
     * The helper being evaluated; kept so the list can be opened for the same user.
     */
    private Store.User b;
    private PayCommentActivity comment;

    @Before
    public void openEvaluation() throws Exception {
        Store.User a = server.logIn("13800000001");
        b = store.userByPhone("13800000003");
        Store.Task paid = task("取送文件", a);
        // The state is set straight in the store, skipping the accept and payment steps.
        paid.status = Store.Task.COMPLETE; // B did it and A confirmed payment
        paid.friendId = b.id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCommentActivity.class);
        intent.putExtra("friend_id", b.id); // as the confirmed payment opens it
        intent.putExtra("task_id", paid.id);
        comment = Robolectric.buildActivity(PayCommentActivity.class, intent).setup().get();
    }

    @Test
    public void evaluationShowsInHelpersList() throws Exception {
        ((RatingBar) comment.findViewById(R.id.task_comment_start)).setRating(4);
        ((EditText) comment.findViewById(R.id.comment_content)).setText("准时送到，很细心");
        comment.findViewById(R.id.sure_comment).performClick();
        // The screen finishes itself on success, and only then is the toast checked.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comment.isFinishing();
            }
        }));
        assertEquals(comment.getString(R.string.comment_succ), toast(comment));

        Intent intent = new Intent(comment, CommentListActivity.class); // as B's personal data opens it
        intent.putExtra("user_id", b.id);
        intent.putExtra("user_name", b.name);
        final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One row is expected, because B had no evaluations before this one.
                return list.getAbsAdapter().getCount() == 1;
            }
        }));
        ListView rows = ((PullListView) list.getPullView()).getPullView();
        // Row 0's view is built from the adapter to read the text it shows.
        TextView content = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.comment_content);
        assertEquals("准时送到，很细心", content.getText().toString());
        // The header uses the task_comment format filled with the count "1".
        assertEquals(list.getString(R.string.task_comment, "1"),
                ((TextView) list.findViewById(R.id.comment_number)).getText().toString());
    }

    @Test
    public void evaluationWithoutStarsOrTextIsRefused() throws Exception {
        comment.findViewById(R.id.sure_comment).performClick();
        // The wait must time out: until returns false because the screen never finishes.
        assertFalse(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comment.isFinishing();
            }
        }));
        // Whatever toast appears, it must not be the success message.
        assertFalse(toast(comment).equals(comment.getString(R.string.comment_succ)));
    }
}
