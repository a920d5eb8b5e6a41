/*
 * Covers the message tab's notice screens, the message notice switch, the reminder and message
 * bell choices, and the task clock. Each screen is built from its real started intent through
 * open(), which records the controller so tearDown can destroy it. Settings screens are reopened
 * from a new SetActivity to prove a choice was stored, not just left on the screen. Sound checks
 * read the private soundPool fields by reflection and mark a resource as loaded, so a screen or
 * receiver can play it under Robolectric. Alarms are scheduled automatically, so moving the main
 * looper's clock fires them.
 */
package com.lordalix.help.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.Account;
import com.lordalix.help.fragment.MsgFragment;
import com.lordalix.help.notify.SoundReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27: the message tab's notice and search screens, the message notice switch. Job 28: the
 * reminder bell, interval and time and the message bell are kept, and SoundReceiver plays that bell
 * on each message that arrives.
 * Job 29: with the task clock on (15 minutes ahead), accepting a task that starts in 16 minutes
 * sets an alarm one minute ahead; when the clock gets there it opens TaskClockOpenActivity, which
 * leads to the task.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndNoticesTest {
    /**
     * One in-process server per test, with 13800000001 logged in by setUp.
     */
    private AppServer server;
    /**
     * Every screen opened in a test, so tearDown can pause, stop and destroy them in order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        // Tests that message this user, or open another user's task, rely on this login.
        server.logIn("13800000001");
        // alarms go off as the clock passes them
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void messageTabOpensNoticesAndSearchAndTheNoticeSwitchIsKept() throws Exception {
        // an income, as the push receiver keeps it
        Account.get().setTask_money("20");
        // Filled in before MainActivity opens, so the account notice screen later has this income
        // to show as "￥20".
        Account.get().setTask_money_type("任务收入");
        Account.get().setIncome_time(System.currentTimeMillis());
        Account.get().setType("余额");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_msg).performClick();
        // Lets the message fragment lay out its list, so row 0 (the bar with search and notice
        // buttons) exists.
        ShadowLooper.idleMainLooper();
        View bar = ((RecyclerView) MsgFragment.getInstance().getAdapterView()).getLayoutManager().findViewByPosition(0);

        bar.findViewById(R.id.search).performClick();
        SearchMsgActivity search = open(SearchMsgActivity.class, next(SearchMsgActivity.class));
        search.findViewById(R.id.cancel_search).performClick();
        assertTrue(search.isFinishing());

        bar.findViewById(R.id.message_notice).performClick();
        MessageNoticeActivity notices = open(MessageNoticeActivity.class, next(MessageNoticeActivity.class));
        // Three items on the message notice list.
        assertEquals(3, ((RecyclerView) notices.findViewById(R.id.f_adapter_view)).getAdapter().getItemCount());

        bar.findViewById(R.id.account_notice).performClick();
        AccountNoticeActivity account = open(AccountNoticeActivity.class, next(AccountNoticeActivity.class));
        assertEquals("￥20", text(account, R.id.money_num));
        assertEquals(View.VISIBLE, account.findViewById(R.id.linear_acc).getVisibility());

        // Settings -> message notice: the switch is kept
        MsgNoticeActivity notice = openFromSettings(R.id.msg_notice, MsgNoticeActivity.class);
        // Off by default; turning it on and reopening from settings proves the choice was stored,
        // not just kept on screen.
        assertFalse(((Switch) notice.findViewById(R.id.switch_msg)).isChecked());
        ((Switch) notice.findViewById(R.id.switch_msg)).setChecked(true);
        notice = openFromSettings(R.id.msg_notice, MsgNoticeActivity.class);
        assertTrue(((Switch) notice.findViewById(R.id.switch_msg)).isChecked());
    }

    @Test
    public void reminderAndMessageBellChoicesAreKeptAndPlayed() throws Exception {
        TaskClockActivity clock = openFromSettings(R.id.task_clock, TaskClockActivity.class);
        // Each pick returns the picker's result to the clock screen, which shows and stores the
        // choice; the texts asserted below are what these choices show.
        pick(clock, R.id.click_remind_bell, RemindBellActivity.class, R.id.bell_3);
        pick(clock, R.id.click_remind_interval, RemindIntervalActivity.class, R.id.minutes_10);
        pick(clock, R.id.click_remind_time, RemindTimeActivity.class, R.id.hour_1);
        clock = openFromSettings(R.id.task_clock, TaskClockActivity.class);
        assertEquals("流水", text(clock, R.id.remind_bell));
        assertEquals("10分钟", text(clock, R.id.remind_interval));
        assertEquals("1小时", text(clock, R.id.remind_time));
        clock.findViewById(R.id.click_remind_bell).performClick();
        // Reopening the bell picker shows the stored choice already checked.
        RemindBellActivity bells = open(RemindBellActivity.class, shadowOf(clock).getNextStartedActivityForResult().intent);
        assertEquals(R.id.bell_3, ((RadioGroup) bells.findViewById(R.id.radio_group)).getCheckedRadioButtonId());

        MsgNoticeActivity notice = openFromSettings(R.id.msg_notice, MsgNoticeActivity.class);
        ((Switch) notice.findViewById(R.id.switch_msg)).setChecked(true);
        // bell_2 shows as 叮咚, and played() later checks for the dingdong sound.
        pick(notice, R.id.click_bell, MsgBellActivity.class, R.id.bell_2);
        notice = openFromSettings(R.id.msg_notice, MsgNoticeActivity.class);
        assertEquals("叮咚", text(notice, R.id.msg_notice_bell));

        // each message that arrives sounds the chosen bell, and none with the switch off
        server.connect("13800000001");
        // Each played() call sends a new message, so two passing calls show that every arrival
        // sounds the bell, not just the first.
        assertTrue(played(R.raw.dingdong));
        assertTrue(played(R.raw.dingdong));
        ((Switch) notice.findViewById(R.id.switch_msg)).setChecked(false);
        // With the switch off, played() must report false, whether the bell was not loaded into
        // the new pool or was loaded but not played.
        assertFalse(played(R.raw.dingdong));
    }

    @Test
    public void clockSetOneMinuteAheadFiresAndOpensItsScreen() throws Exception {
        TaskClockActivity clock = openFromSettings(R.id.task_clock, TaskClockActivity.class);
        // Defaults: the clock is on and reminds 15 minutes ahead.
        assertTrue(((Switch) clock.findViewById(R.id.switch_clock)).isChecked());
        assertEquals("15分钟", ((TextView) clock.findViewById(R.id.remind_time)).getText().toString());

        Store.Task task = server.server.getStore().tasks.get(0); // another user's waiting task
        // A 16-minute start less the 15-minute reminder puts the alarm about one minute ahead.
        task.time = System.currentTimeMillis() + 16 * 60 * 1000L;
        task.time2 = task.time + 3 * 3600 * 1000L; // the clock is for tasks of over two hours
        Application app = RuntimeEnvironment.getApplication();
        DetailsHomeActivity details = open(DetailsHomeActivity.class,
                new Intent(app, DetailsHomeActivity.class).putExtra("taskId", task.id));
        final android.view.View shown = details.findViewById(R.id.main);
        // The details must be shown before 预约 can be tapped.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getVisibility() == android.view.View.VISIBLE;
            }
        }));
        details.findViewById(R.id.order_btn).performClick(); // 预约
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Accepting the task is handled asynchronously, so the test polls until an alarm is
        // scheduled.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        }));
        // Trigger less the elapsed-realtime clock: ideally 16 − 15 = 1 minute (60000 ms), minus
        // the test's own time, plus up to 1000 ms from the app's second-level rounding, so never
        // more than 61000.
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
        // one minute ahead, less the time this test took since it set the task's start; the app reads
        // the current time to the second, which can add up to one
        assertTrue(due > 0 && due <= 61 * 1000L);
        // Cleared so the null check below sees only what the alarm starts.
        shadowOf(app).clearNextStartedActivities();
        // One second short of the trigger, nothing may open; two more seconds pass it.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(due - 1000));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));

        TaskClockOpenActivity open = open(TaskClockOpenActivity.class, next(TaskClockOpenActivity.class));
        // The text names the 15-minute reminder.
        assertTrue(((TextView) open.findViewById(R.id.content)).getText().toString().contains("15"));
        open.findViewById(R.id.look_task).performClick();
        // look_task leads to the same task's details by its id.
        assertEquals(task.id, next(DetailsHomeActivity.class).getStringExtra("taskId"));
    }

    @Test
    public void closingTheBellBeforeItSoundsClosesTheClockScreen() {
        TaskClockOpenActivity open = open(TaskClockOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskClockOpenActivity.class));
        // Closing the bell finishes the clock screen at once.
        open.findViewById(R.id.close_bell).performClick();
        assertTrue(open.isFinishing());
    }

    @Test
    public void theClockScreenRingsAgainEvery8sUntilTheReminderIntervalEnds() throws Exception {
        TaskClockOpenActivity open = open(TaskClockOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskClockOpenActivity.class));
        // Reflection on the private field; renaming soundPool breaks this test.
        Field field = TaskClockOpenActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(open));
        // Marks the bell as loaded so the screen starts playing, then clears the record so only
        // plays from now on count.
        pool.notifyResourceLoaded(R.raw.bolanggu, true);
        pool.clearPlayed();
        // Nine seconds covers at least one 8-second repeat, while the screen stays open.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(9));
        assertFalse(open.isFinishing());
        assertTrue(pool.wasResourcePlayed(R.raw.bolanggu));
        // the default interval, 5 minutes
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(5));
        assertTrue(open.isFinishing());
    }

    /** 阿杰 writes the user; whether the app's SoundReceiver loads and plays that bell as it arrives. */
    private boolean played(int bell) throws Exception {
        // Finds the app's registered SoundReceiver; if several are registered, the last one found
        // is used.
        Store store = server.server.getStore();
        final Field field = SoundReceiver.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundReceiver found = null;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof SoundReceiver) found = (SoundReceiver) wrapper.getBroadcastReceiver();
        }
        final SoundReceiver receiver = found;
        // The receiver builds a new pool for each message, so a changed field marks that this
        // message arrived.
        final Object before = field.get(receiver);
        // Sends 在吗 from 13800000002 to the logged-in 13800000001.
        server.say(store.userByPhone("13800000002"), store.userByPhone("13800000001"), "在吗");
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field.get(receiver) != before;
            }
        }));
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(receiver));
        try {
            // Robolectric throws IllegalArgumentException when the resource was never loaded into
            // this pool, which counts as not played.
            pool.notifyResourceLoaded(bell, true);
        } catch (IllegalArgumentException notLoaded) {
            return false;
        }
        return pool.wasResourcePlayed(bell);
    }

    /** Taps a row that opens a picker for a result, picks the choice and hands the result back. */
    private void pick(Activity from, int row, Class<? extends Activity> picker, int choice) {
        from.findViewById(row).performClick();
        // The row must start the picker for a result, and for the expected picker class.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        Activity opened = open(picker, request.intent);
        ((RadioGroup) opened.findViewById(R.id.radio_group)).check(choice);
        // The result is read after the check, so it carries whatever the picker set for the
        // choice, handed back as onActivityResult would.
        shadowOf(from).receiveResult(request.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private <T extends Activity> T openFromSettings(int row, Class<T> type) {
        // A new settings screen with no intent each time, so the row opens a fresh screen that
        // reads the stored values.
        SetActivity set = open(SetActivity.class, null);
        set.findViewById(row).performClick();
        return open(type, next(type));
    }

    /**
     * Takes the next started intent and requires its class; a missing intent fails with a
     * NullPointerException.
     */
    private Intent next(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the screen through the full setup lifecycle and records its controller for tearDown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }
}
