/*
 * Drives the task details screen against a local AppServer: each test logs a seeded user in, finds
 * seeded tasks by title in the server's Store and opens the screen for them through open, which
 * returns only once the title is shown. Actions are clicks on the screen's buttons. Results are
 * read back from the Store objects the server changes, from toasts and from the intents
 * Robolectric records. The current screen controller is kept in a field so open and tearDown can
 * destroy the previous screen before starting a new one or stopping the server.
 */
package com.lordalix.help.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: a logged-in user opens tasks of others, accepts one, follows another, shares it and
 * opens the chat with its publisher; the publisher's own task can't be accepted, nor a taken one.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsHomeActivityTest {
    /**
     * A new server for each test, so Store changes made by one test never reach the other.
     */
    private AppServer server;
    private Store store;
    /**
     * The screen opened last; it stays null until open runs, which is why tearDown checks it.
     */
    private ActivityController<DetailsHomeActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        // Assertions read task objects straight from this store, so they see the server's changes
        // without another request.
        store = server.server.getStore();
    }

    @After
    public void tearDown() {
        // The screen is torn down first, while the server it talks to is still running.
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void acceptFollowShareAndChat() throws Exception {
        Store.User ming = server.logIn("13800000001");
        Store.Task errand = task("帮忙取快递");
        DetailsHomeActivity details = open(errand);
        // The accept request is sent asynchronously, so the test polls until the store shows ming
        // as the task's friend before it checks the status and the toast.
        details.findViewById(R.id.order_btn).performClick();
        assertTrue(AppServer.until(done(errand, ming.id)));
        assertEquals(Store.Task.IN_PROGRESS, errand.status);
        assertEquals(details.getString(R.string.do_order), AppServer.toast());

        final Store.Task repair = task("修理水龙头");
        details = open(repair);
        details.findViewById(R.id.f_title_right_a).performClick(); // 关注
        final String mingId = ming.id;
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return repair.followers.contains(mingId);
            }
        }));

        details.findViewById(R.id.f_title_right_b).performClick(); // 分享
        // Share opens a dialog, and its WeChat entry starts a chooser wrapping a send intent whose
        // subject and text must be the task's title and content.
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_weixin).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(repair.title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(repair.content, send.getStringExtra(Intent.EXTRA_TEXT));

        // The private message button starts a VIEW intent whose URI carries the publisher's user
        // id as targetId.
        details.findViewById(R.id.dialogue_s).performClick(); // 私信
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(repair.userId, chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void ownOrTakenTaskIsNotAccepted() throws Exception {
        Store.User jie = server.logIn("13800000002");
        Store.Task own = task("帮忙取快递");
        DetailsHomeActivity details = open(own);
        // On the logged-in user's own task the order button shows the wait text and cannot be
        // clicked.
        Button order = (Button) details.findViewById(R.id.order_btn);
        assertEquals(details.getString(R.string.wait_order), order.getText().toString());
        assertFalse(order.isClickable());

        Store.Task taken = task("取送文件");
        // friendId is saved before the click so the test can show that the refused order left the
        // existing friend in place.
        String friend = taken.friendId;
        details = open(taken);
        details.findViewById(R.id.order_btn).performClick();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该任务已被预约".equals(AppServer.toast());
            }
        }));
        assertEquals(friend, taken.friendId);
        // Neither task ends up assigned to the logged-in user.
        assertTrue(own.friendId == null && !jie.id.equals(taken.friendId));
    }

    /** The details screen as the app's lists open it, once its task is shown. */
    private DetailsHomeActivity open(Store.Task task) throws Exception {
        // Only one details screen lives at a time; the previous one is destroyed before a new one
        // is built.
        if (screen != null) screen.pause().stop().destroy();
        // The screen gets only a taskId extra and must load the task itself; waiting for
        // appointment_name to show the title lets callers click straight away.
        screen = Robolectric.buildActivity(DetailsHomeActivity.class,
                new Intent().putExtra("taskId", task.id)).setup();
        final DetailsHomeActivity details = screen.get();
        final String title = task.title;
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.equals(((TextView) details.findViewById(R.id.appointment_name)).getText().toString());
            }
        }));
        return details;
    }

    private Store.Task task(String title) {
        // Seeded tasks are matched by exact title, and a missing one fails the test with that
        // title as the message.
        for (Store.Task task : store.tasks) if (task.title.equals(title)) return task;
        throw new AssertionError(title);
    }

    /**
     * Condition for AppServer.until that holds once the task's friendId equals the given user id.
     */
    private static Callable<Boolean> done(final Store.Task task, final String friendId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friendId.equals(task.friendId);
            }
        };
    }
}
