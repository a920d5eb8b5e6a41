/*
 * Tests the received-orders screen for user B, who logs in through the replacement server; the
 * base class builds the server and store and opens the orders tab. The first test edits seeded
 * tasks in the store so B has one in-progress task and one followed task. It then checks the three
 * list pages' counts, opens the details, reminds the publisher to pay, marks the task complete in
 * the store and pulls to refresh, and drops the followed task. The second test adds eleven
 * in-progress tasks so the in-progress page loads ten and then, on a pull up, the rest.
 */
package com.lordalix.help.fragment.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsOrderActivity;
import com.lordalix.help.fragment.order.receive.ReceiveAttentionFragment;
import com.lordalix.help.fragment.order.receive.ReceiveCompleteFragment;
import com.lordalix.help.fragment.order.receive.ReceiveProgressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: user B's received orders. The task B accepted shows in B's in-progress list and a tap
 * opens its details, B reminds the publisher to pay, and once paid it is in B's complete list; B
 * drops a followed task.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFragmentTest extends OrderScreens {

    @Test
    public void remindToPayThenCompleteAndDropFollowedTask() throws Exception {
        final Store.User b = server.logIn("13800000003");
        final Store.Task accepted = task("取送文件", store.userByPhone("13800000001"));
        // Status and helper id are set in the store directly, so the server reports the task as
        // B's in progress without going through the accept flow.
        accepted.status = Store.Task.IN_PROGRESS; // accepted by B, as the home details do
        accepted.friendId = b.id;
        final Store.Task followed = task("帮忙取快递", store.userByPhone("13800000002"));
        // Adding B's id to followers is what puts the task on B's followed page.
        followed.followers.add(b.id); // followed by B, as the home details do

        final MainActivity activity = openOrders();
        activity.findViewById(R.id.receive_btn).performClick();
        final ReceiveFragment receive = ReceiveFragment.getInstance();
        // Each count is -1 until its page exists, so this also waits for all three pages to be
        // made.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(receive, ReceiveProgressFragment.class) == 1 && count(receive, ReceiveAttentionFragment.class) == 1
                        && count(receive, ReceiveCompleteFragment.class) == 0;
            }
        }));

        ReceiveProgressFragment progress = page(receive, ReceiveProgressFragment.class);
        ListView list = listOf(progress);
        // Row 0 touched with no child id is the whole row, which opens the accepted task's
        // details.
        AppServer.touch(list, 0, View.NO_ID, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(accepted.id, opened.getStringExtra("taskId"));
        // The same row touched on its remind-payment child sends the reminder instead of opening
        // details.
        AppServer.touch(list, 0, R.id.remind_payment, 0);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast(activity).equals(activity.getString(R.string.notify_succ));
            }
        }));

        // The store changes between requests, so both pages are pulled again to show the new
        // status.
        accepted.status = Store.Task.COMPLETE; // A confirmed payment
        // A pull with true, unlike the false used for the next page below, reloads the list.
        progress.onPull(progress.getPullView(), true);
        ReceiveCompleteFragment complete = page(receive, ReceiveCompleteFragment.class);
        complete.onPull(complete.getPullView(), true);
        // Drops the followed task through the long-press menu; the wait then checks that B is gone
        // from its followers in the store.
        deleteFirst(page(receive, ReceiveAttentionFragment.class), activity.getString(R.string.menu_sure));
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(receive, ReceiveProgressFragment.class) == 0 && count(receive, ReceiveCompleteFragment.class) == 1
                        && !followed.followers.contains(b.id);
            }
        }));
        // Checked after the wait, since by then the store no longer lists B as a follower.
        assertEquals(0, count(receive, ReceiveAttentionFragment.class));
    }

    @Test
    public void nextPageOfInProgressOrdersKeepsTheFirst() throws Exception {
        Store.User b = server.logIn("13800000003");
        Store.User a = store.userByPhone("13800000001");
        // Eleven added to the seed's one accepted by B make twelve: a first page of ten and a
        // second of two.
        for (int i = 0; i < 11; i++) { // accepted by B, with the seed's one: two pages of ten
            Store.Task task = new Store.Task();
            // Ids come from the store's counter, so they don't clash with seeded ones.
            task.id = String.valueOf(store.nextId("task"));
            task.userId = a.id;
            task.friendId = b.id;
            task.title = "跑腿 " + i;
            task.content = "";
            task.money = 5;
            task.type = "1";
            // The site is copied from a seeded task of A's, so each new task has a site like a
            // seeded one.
            task.site = task("取送文件", a).site;
            task.status = Store.Task.IN_PROGRESS;
            store.tasks.add(task);
        }

        MainActivity activity = openOrders();
        activity.findViewById(R.id.receive_btn).performClick();
        final ReceiveFragment receive = ReceiveFragment.getInstance();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(receive, ReceiveProgressFragment.class) == 10;
            }
        }));
        ReceiveProgressFragment progress = page(receive, ReceiveProgressFragment.class);
        // False asks for the next page; the count reaches 12 only if the first ten are kept and
        // the two more added, not replaced.
        progress.onPull(progress.getPullView(), false); // pulled up at the end: the next page
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(receive, ReceiveProgressFragment.class) == 12;
            }
        }));
    }
}
