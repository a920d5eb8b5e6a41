package com.lordalix.help.fragment.order;

import android.content.Intent;
import android.view.View;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsOrderActivity;
import com.lordalix.help.activity.PayCommentActivity;
import com.lordalix.help.fragment.order.release.ReleaseCompleteFragment;
import com.lordalix.help.fragment.order.release.ReleaseProgressFragment;
import com.lordalix.help.fragment.order.release.ReleaseWaitFragment;
import com.mivovel.view.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import replacement.Seed;
import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: user A's released orders. A task B accepted shows in A's in-progress list; its details
 * take A's pay password, the order moves to the complete list and B's wallet gets the money; A
 * cancels a waiting task from its list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseFragmentTest extends OrderScreens {

    @Test
    public void payAcceptedTaskFromDetailsAndCancelWaitingOne() throws Exception {
        Store.User a = server.logIn("13800000001");
        a.payPassword = Seed.PASSWORD_MD5; // 123456, as the wallet's pay password screens set it
        Store.User b = store.userByPhone("13800000003");
        final Store.Task accepted = task("取送文件", a);
        accepted.status = Store.Task.IN_PROGRESS; // accepted by B, as the home details do
        accepted.friendId = b.id;
        final Store.Task waiting = task("搬家帮手", a);

        openOrders();
        final ReleaseFragment release = ReleaseFragment.getInstance();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(release, ReleaseProgressFragment.class) == 1 && count(release, ReleaseWaitFragment.class) == 1
                        && count(release, ReleaseCompleteFragment.class) == 0;
            }
        }));

        listOf(page(release, ReleaseProgressFragment.class)).performItemClick(null, 0, 0);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        final DetailsOrderActivity details = Robolectric.buildActivity(DetailsOrderActivity.class, opened).setup().get();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.main).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(accepted.title, ((TextView) details.findViewById(R.id.appointment_name)).getText().toString());
        assertEquals(b.name, ((TextView) details.findViewById(R.id.appointment_user_name)).getText().toString());

        details.findViewById(R.id.btn_sure).performClick();
        for (char digit : "123456".toCharArray()) {
            clickText(ShadowDialog.getLatestDialog().findViewById(R.id.SecurityInputView), String.valueOf(digit));
        }
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(details).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(PayCommentActivity.class.getName());
            }
        }));
        assertEquals(Store.Task.COMPLETE, accepted.status);
        assertEquals(200 + accepted.money, b.money, 0.001);
        ReleaseCompleteFragment complete = page(release, ReleaseCompleteFragment.class);
        complete.onPull(complete.getPullView(), true);

        deleteFirst(page(release, ReleaseWaitFragment.class), main.get().getString(R.string.menu_sure));
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.task(waiting.id) == null && count(release, ReleaseCompleteFragment.class) == 1;
            }
        }));
        assertEquals(0, count(release, ReleaseWaitFragment.class));
    }
}
