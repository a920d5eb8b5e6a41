/*
 * Tests user A's released-orders screen against the replacement server, with the store edited
 * directly to set up accepted and waiting tasks and pay passwords. The first test waits for the
 * three list pages, touches the in-progress tab and opens an order's details. It pays through the
 * pay-password dialog and checks the status and the helper's money in the store, then cancels a
 * waiting task by long-press. The second cancels in-progress orders through cancelFirst and paid,
 * which go from the long-press menu to the pay page and its password. It tries a wrong password
 * first, then checks the money moved by each cancel, and finally logs in as another publisher to
 * cancel his own order.
 */
package com.lordalix.help.fragment.order;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsOrderActivity;
import com.lordalix.help.activity.PayCommentActivity;
import com.lordalix.help.activity.PayFlow;
import com.lordalix.help.activity.PayPageActivity;
import com.lordalix.help.fragment.home.HomeListFragment;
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
 * cancels a waiting task from its list. Cancelling an in-progress order pays its make-up money to
 * the helper from A's wallet and refunds its price; a wrong pay password moves nothing; another
 * publisher's task of the same title and helper stays until he cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseFragmentTest extends OrderScreens {

    @Test
    public void payAcceptedTaskFromDetailsAndCancelWaitingOne() throws Exception {
        Store.User a = server.logIn("13800000001");
        // Set in the store so that the six digits typed into the dialog below match.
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
                // Each page's count is -1 until the pager makes it, so this also waits for all
                // three pages.
                return count(release, ReleaseProgressFragment.class) == 1 && count(release, ReleaseWaitFragment.class) == 1
                        && count(release, ReleaseCompleteFragment.class) == 0;
            }
        }));

        TabLayout tabs = (TabLayout) release.getView().findViewById(R.id.tab);
        // Tab 1 is checked to be the ongoing one before it is touched, so the pager index asserted
        // below refers to the in-progress page.
        assertEquals(main.get().getString(R.string.ongoing), tabs.getTabAt(1).getText().toString());
        // The TabLayout's first child holds the tab views, so touching its child 1 is a finger on
        // the second tab.
        AppServer.touch((ViewGroup) tabs.getChildAt(0), 1, View.NO_ID, 0); // a finger on the tab 进行中
        assertEquals(1, AppServer.find(release.getView(), ViewPager.class).getCurrentItem());
        AppServer.touch(listOf(page(release, ReleaseProgressFragment.class)), 0, View.NO_ID, 0);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // getNextStartedActivity only records the intent, so the details activity is built from it
        // here.
        final DetailsOrderActivity details = Robolectric.buildActivity(DetailsOrderActivity.class, opened).setup().get();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The details screen's main view turning visible marks the order as loaded.
                return details.findViewById(R.id.main).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(accepted.title, ((TextView) details.findViewById(R.id.appointment_name)).getText().toString());
        assertEquals(b.name, ((TextView) details.findViewById(R.id.appointment_user_name)).getText().toString());

        details.findViewById(R.id.btn_sure).performClick();
        // Each digit is entered by clicking the key that shows it in the latest dialog's security
        // input view.
        for (char digit : "123456".toCharArray()) {
            clickText(ShadowDialog.getLatestDialog().findViewById(R.id.SecurityInputView), String.valueOf(digit));
        }
        // Payment is done once details start PayCommentActivity; peeking leaves that intent in the
        // queue.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(details).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(PayCommentActivity.class.getName());
            }
        }));
        assertEquals(Store.Task.COMPLETE, accepted.status);
        // B is expected to hold 200 before, so the task's whole price must land in B's wallet.
        assertEquals(200 + accepted.money, b.money, 0.001);
        ReleaseCompleteFragment complete = page(release, ReleaseCompleteFragment.class);
        // The complete page is reloaded by hand so it picks up the order the store now marks
        // complete.
        complete.onPull(complete.getPullView(), true);

        deleteFirst(page(release, ReleaseWaitFragment.class), main.get().getString(R.string.menu_sure));
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cancelling a waiting task removes it from the store; the complete page's single
                // order is the one paid above.
                return store.task(waiting.id) == null && count(release, ReleaseCompleteFragment.class) == 1;
            }
        }));
        assertEquals(0, count(release, ReleaseWaitFragment.class));
    }

    @Test
    public void cancelInProgressOrdersPayingMakeUpMoney() throws Exception {
        Store.User a = server.logIn("13800000001");
        a.payPassword = Seed.PASSWORD_MD5; // 123456
        Store.Task taken = task("取送文件", a); // 15, accepted by 王姐 in the seed
        Store.Task moving = task("搬家帮手", a); // 120
        moving.status = Store.Task.IN_PROGRESS;
        Store.User jie = store.userByPhone("13800000002");
        jie.payPassword = Seed.PASSWORD_MD5;
        moving.friendId = jie.id;
        // 阿杰's earlier task of the same title and helper: each publisher pays for his own
        Store.Task same = task("帮忙取快递", jie); // 8
        same.title = taken.title;
        same.status = Store.Task.IN_PROGRESS;
        same.friendId = taken.friendId;
        // The size before cancelling; two cancels should leave it two less.
        int tasks = store.tasks.size();

        openOrders();
        final ReleaseFragment release = ReleaseFragment.getInstance();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only A's own two orders are expected here, not the other publisher's; the wait
                // also needs home rows so their count can be compared after the cancels.
                return count(release, ReleaseProgressFragment.class) == 2
                        && HomeListFragment.getInstance().getAbsAdapter().getCount() > 0;
            }
        }));
        // The home count before cancelling; the reload below must reach the same count, so
        // cancelling creates no new task.
        final int home = HomeListFragment.getInstance().getAbsAdapter().getCount();

        PayPageActivity page = cancelFirst(release);
        // A wrong password first: the wait expects the error toast, and A's money must still be
        // 200.
        PayFlow.typePassword("654321");
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppServer.toast().equals("支付密码错误");
            }
        }));
        assertEquals(200, a.money, 0.001);
        // The wallet is chosen again on the same page before the right password is typed.
        PayFlow.pay(page, R.id.wallet);
        paid(page, taken);
        // Each call cancels the list's first order, and paid waits for that very task to leave the
        // store, so the order of the rows matters.
        paid(cancelFirst(release), moving);

        assertEquals(0, count(release, ReleaseProgressFragment.class));
        // 200 - 5 + 15 - 5 + 120 = 325: each cancel takes 5 of make-up money from A's wallet and
        // refunds the task's price, 15 and then 120.
        assertEquals(200 - 5 + 15 - 5 + 120, a.money, 0.001);
        // Each helper starts at 200 and gets 5 for one cancelled order.
        assertEquals(205, store.user(taken.friendId).money, 0.001);
        assertEquals(205, jie.money, 0.001);
        assertEquals(tasks - 2, store.tasks.size());
        // A's cancels leave the other publisher's task alone, even though its title and helper
        // match A's first task.
        assertEquals(Store.Task.IN_PROGRESS, same.status);
        // no new task: the home list, loaded again, holds as many as before
        HomeListFragment.getInstance().getAbsAdapter().clear();
        // A pull with true after clearing reloads from the start, so the count compares a full
        // reload with the earlier one.
        HomeListFragment.getInstance().onPull(null, true);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomeListFragment.getInstance().getAbsAdapter().getCount() == home;
            }
        }));

        // The first session's screen is torn down before logging in as the other publisher;
        // openOrders then rebuilds main.
        main.pause().stop().destroy();
        server.logIn(jie.phone);
        openOrders();
        final ReleaseFragment own = ReleaseFragment.getInstance();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(own, ReleaseProgressFragment.class) == 1;
            }
        }));
        paid(cancelFirst(own), same);
        assertEquals(0, count(own, ReleaseProgressFragment.class));
        // 205 - 5 + 8 = 208: that publisher pays 5 of make-up money and gets back the task's price
        // of 8.
        assertEquals(205 - 5 + 8, jie.money, 0.001);
        // The shared helper, at 205 after A's cancel, gets 5 more here, which makes 210.
        assertEquals(210, store.user(taken.friendId).money, 0.001);
    }

    /** Long-presses the first in-progress order, 确定, and on the pay page opened asks to pay from the wallet. */
    private PayPageActivity cancelFirst(ReleaseFragment release) throws Exception {
        // Long-press and confirm on the first in-progress row; the pay page the cancel starts is
        // read from the main screen's started intents.
        deleteFirst(page(release, ReleaseProgressFragment.class), main.get().getString(R.string.menu_sure));
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        PayPageActivity page = Robolectric.buildActivity(PayPageActivity.class, opened).setup().get();
        // The make-up money note must be shown before paying, so this page must belong to a
        // cancel.
        assertEquals(View.VISIBLE, page.findViewById(R.id.make_up_money).getVisibility());
        assertEquals(page.getString(R.string.make_up_money_note),
                ((TextView) page.findViewById(R.id.make_up_money)).getText().toString());
        // The caller gets the page that PayFlow.pay returns and hands it on to paid.
        return PayFlow.pay(page, R.id.wallet);
    }

    /** Types the right pay password; the pay page closes once the task is cancelled. */
    private void paid(final PayPageActivity page, final Store.Task task) throws Exception {
        PayFlow.typePassword("123456");
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both the page finishing and the task gone from the store, so a
                // page that closes without cancelling fails it.
                return page.isFinishing() && store.task(task.id) == null;
            }
        }));
    }
}
