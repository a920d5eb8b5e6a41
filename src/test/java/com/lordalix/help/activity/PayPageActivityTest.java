/*
 * Drives the pay page for one 45-yuan task built by task(), through PayFlow's pay and typePassword
 * helpers, then checks the last task the server stored and the user's balance. After each attempt,
 * waitForToast waits for the page's toast and blanks it, so the next wait cannot match an old
 * message. lastTask reads the end of the store's task list, so each pay attempt is expected to add
 * its own task; the second test checks this by identity.
 */
package com.lordalix.help.activity;

import android.content.Intent;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.wxapi.WXPayEntryActivity;
import com.mivovel.bean.BaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.Store;

import static com.lordalix.help.AppServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: paying for a task on the pay page. The wallet refuses a wrong pay password and pays with
 * the right one; Alipay and WeChat Pay end unpaid and leave the task unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPageActivityTest extends PayFlow {
    @Test
    public void walletRefusesWrongPayPasswordThenPays() throws Exception {
        // The same page serves both attempts: after the wrong password it stays open, and pay()
        // taps the wallet and pay_sure again.
        PayPageActivity page = pay(open(PayPageActivity.class, task()), R.id.wallet);
        typePassword("097531");
        waitForToast(page.getString(R.string.pay_pwd_error));
        // A refused password leaves the task UNPAID and the balance untouched at 200.
        assertEquals(Store.Task.UNPAID, lastTask().status);
        assertEquals(200, user.money, 0.001);

        pay(page, R.id.wallet);
        typePassword(PAY_PASSWORD);
        waitForToast(page.getString(R.string.pay_succ));
        assertEquals(Store.Task.WAITING, lastTask().status);
        // 200 − 45 (the task_money sent in the intent) = 155; the 0.001 delta is there because
        // money is compared as a floating value.
        assertEquals(155, user.money, 0.001);
    }

    @Test
    public void alipayAndWechatPayEndUnpaid() throws Exception {
        PayPageActivity page = pay(open(PayPageActivity.class, task()), R.id.alipay);
        waitForToast(page.getString(R.string.pay_cancel));
        Store.Task byAlipay = lastTask();

        pay(page, R.id.weixin);
        // The WeChat entry screen, opened from the intent the app started, finishes at once; only
        // then does the page show its cancel toast.
        assertTrue(open(WXPayEntryActivity.class).isFinishing());
        waitForToast(page.getString(R.string.pay_cancel));
        Store.Task byWechat = lastTask();

        // A reference comparison: each payment way must have produced a separate task record, not
        // reused the Alipay one.
        assertTrue(byAlipay != byWechat);
        assertEquals(Store.Task.UNPAID, byAlipay.status);
        assertEquals(Store.Task.UNPAID, byWechat.status);
        assertEquals(200, user.money, 0.001);
    }

    /** The pay page's intent as the appointment screen builds it for a task without pictures. */
    private Intent task() {
        // Extras of the release_task path, with an empty task_house and task_image list, as for a
        // task without pictures.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPageActivity.class);
        intent.putExtra("task_house", "");
        intent.putExtra("tag", "release_task");
        intent.putExtra("user_id", user.id);
        intent.putExtra("user_name", user.name);
        intent.putExtra("task_title", "帮忙浇花");
        intent.putExtra("task_content", "出差三天，每天浇一次");
        intent.putExtra("task_label", "2");
        intent.putExtra("task_money", "45");
        intent.putStringArrayListExtra("task_image", new ArrayList<String>());
        intent.putExtra("task_type", "2");
        // Start one day (86400000 ms) from now, end three days from now, so the task lies wholly
        // in the future.
        intent.putExtra("start_time", System.currentTimeMillis() + 86400000L);
        intent.putExtra("end_time", System.currentTimeMillis() + 3 * 86400000L);
        intent.putExtra("task_site", "105.9255,29.3578");
        return intent;
    }

    /**
     * Throws on an empty task list, so it is only called after a pay attempt has stored a task.
     */
    private Store.Task lastTask() {
        List<Store.Task> tasks = server.server.getStore().tasks;
        return tasks.get(tasks.size() - 1);
    }

    /** Waits for the toast to show the text, then blanks it for the next step. */
    private static void waitForToast(final String text) throws Exception {
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast().equals(text);
            }
        }));
        // Needed because the second test waits for pay_cancel twice; without blanking, the second
        // wait would pass at once on the first toast.
        BaseData.get().getToast().setMessage("");
    }
}
