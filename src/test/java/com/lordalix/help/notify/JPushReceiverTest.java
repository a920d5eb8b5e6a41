/*
 * Checks that push-notification broadcasts become notifications with the expected title and text,
 * and that only the income notice opens a screen when tapped. Each test sends the broadcast the
 * push SDK would send, then idles the main looper so that the broadcast is delivered. It reads the
 * posted notification from the shadow NotificationManager under id 1. Tapping sends that
 * notification's content intent. The test then inspects the next started activity and, for income,
 * builds AccountNoticeActivity from that intent and reads its text views.
 */
package com.lordalix.help.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.activity.AccountNoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 31: the push SDK's broadcasts reach JPushReceiver, which shows a notification per kind; an
 * income notice keeps the account data and, tapped, opens AccountNoticeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    /**
     * Created before each test and stopped in tearDown, so every test starts with a new instance.
     */
    private AppServer server;
    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        context = RuntimeEnvironment.getApplication();
        // The notifications the receiver posts are read back through this manager's shadow.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachKindShowsItsNotificationAndIncomeOpensAccountNotice() throws Exception {
        // Every kind goes through assertShown, so every kind is expected under notification id 1.
        // The notice's text is taken from a single field of the JSON-like alert; here it is the
        // money type.
        assertShown("帮帮通知", "PayPushToUser{task_money_type:'任务酬金',order_money:'20',pay_time:'1',pay_type:'1'}", "任务酬金");
        assertShown("帮帮通知", "HomeGetTaskInfoToUser{user_id:'u',task_id:'t',task_title:'帮忙取快递'}", "帮忙取快递");
        assertShown("帮帮通知", "DelUserTaskPush{task_id:'t',task_title:'a',content:'发布者删除了任务'}", "发布者删除了任务");
        assertShown("帮帮通知", "DelTaskPush{task_id:'t',task_title:'a',content:'任务已过期'}", "任务已过期");
        assertShown("帮帮通知", "ConfirmPayPush{order_id:'o',task_id:'t',task_title:'a',content:'对方已确认支付'}", "对方已确认支付");
        // Only the last notice shown, the confirm-payment one, is tapped here.
        tap();
        // A non-income notice must start no activity, so the shadow application has none queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Income time is given in epoch milliseconds and is written into the alert unquoted, as a
        // number.
        long time = 1700000000000L;
        // The expected text joins the alert's task_money_type and type with a comma: "任务收入" and
        // "余额" become "任务收入,余额".
        assertShown("Income", "Income{task_money_type:'任务收入',task_money:'35',income_time:" + time
                + ",income_place:'钱包',type:'余额'}", "任务收入,余额");

        tap();
        // The intent the tapped income notice started; it carries the account data to the notice
        // screen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountNoticeActivity.class.getName(), opened.getComponent().getClassName());
        // Building the activity from that same intent checks that the data survived the trip
        // through the notification.
        AccountNoticeActivity notice = Robolectric.buildActivity(AccountNoticeActivity.class, opened).setup().get();
        // The amount "35" from the alert is shown with a "￥" prefix, giving "￥35".
        assertEquals("￥35", text(notice, R.id.money_num));
        // The expected time is formatted by the same HUtils helper the screen uses, so the test
        // does not fix a date format of its own.
        assertEquals(com.lordalix.help.utils.HUtils.getDataToString(time), text(notice, R.id.time_content));
        assertEquals("钱包", text(notice, R.id.place_content));
    }

    @Test
    public void messageThatIsNotJsonIsDropped() {
        // An alert whose body after the kind name is not JSON must post nothing.
        send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "通知", "PayPushToUser not json");
        assertEquals(0, shadowOf(manager).size());
        // A valid notice sent next is still shown, so a dropped message leaves the receiver
        // working.
        send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "通知", "DelTaskPush{task_id:'t',task_title:'a',content:'任务已过期'}");
        assertEquals(1, shadowOf(manager).size());
    }

    /**
     * Sends a notification-received broadcast and checks the title and text of the notice posted
     * under id 1.
     */
    private void assertShown(String title, String alert, String text) {
        send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, title, alert);
        // Id 1 is looked up even though the broadcast carries id 7.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(title, shadowOf(notification).getContentTitle().toString());
        assertEquals(text, shadowOf(notification).getContentText().toString());
    }

    /** Taps the shown notice: its content intent is sent. */
    private void tap() throws PendingIntent.CanceledException {
        shadowOf(manager).getNotification(1).contentIntent.send();
        // Idling lets the activity start that the pending intent triggers be recorded before the
        // caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** Sends the broadcast the push SDK sends, with its title and alert. */
    private void send(String action, String title, String alert) {
        Intent intent = new Intent(action);
        // The SDK's notification id, title and alert are the only extras the receiver is given.
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        context.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the shown text of a TextView in the notice screen by its id.
     */
    private static String text(AccountNoticeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
