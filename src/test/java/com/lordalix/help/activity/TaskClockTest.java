package com.lordalix.help.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Switch;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.mivovel.response.BaseResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 29: with the task clock on (15 minutes ahead), accepting a task that starts in 16 minutes
 * sets an alarm one minute ahead; when the clock gets there it opens TaskClockOpenActivity, which
 * leads to the task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskClockTest {
    private AppServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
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
    public void clockSetOneMinuteAheadFiresAndOpensItsScreen() throws Exception {
        SetActivity set = open(SetActivity.class, null);
        set.findViewById(R.id.task_clock).performClick();
        TaskClockActivity clock = open(TaskClockActivity.class, next(TaskClockActivity.class));
        assertTrue(((Switch) clock.findViewById(R.id.switch_clock)).isChecked());
        assertEquals("15分钟", ((TextView) clock.findViewById(R.id.remind_time)).getText().toString());

        Store.Task task = server.server.getStore().tasks.get(0);
        long start = System.currentTimeMillis() + 16 * 60 * 1000L;
        Application app = RuntimeEnvironment.getApplication();
        DetailsHomeActivity details = open(DetailsHomeActivity.class,
                new Intent(app, DetailsHomeActivity.class).putExtra("taskId", task.id));
        // the details and the acceptance as the task server (/help/home/seeTaskDetails, acceptTask) answers them
        details.onHttpSuccess(answer("{\"status\":1,\"msg\":\"\",\"data\":{\"user_id\":\"" + task.userId
                + "\",\"task_title\":\"" + task.title + "\",\"task_time\":" + start + ",\"task_time2\":"
                + (start + 3 * 3600 * 1000L) + ",\"task_site\":\"" + task.site + "\",\"images\":[{\"task_image\":\"\"}]}}"), "details", true);
        final android.view.View shown = details.findViewById(R.id.main);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getVisibility() == android.view.View.VISIBLE;
            }
        }));
        details.onHttpSuccess(answer("{\"status\":1,\"msg\":\"预约成功\",\"data\":\"\"}"), "do_order", true);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
        // one minute ahead, less the time this test took since it set the task's start
        assertTrue(due > 0 && due <= 60 * 1000L);
        shadowOf(app).clearNextStartedActivities();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(due - 1000));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));

        TaskClockOpenActivity open = open(TaskClockOpenActivity.class, next(TaskClockOpenActivity.class));
        assertTrue(((TextView) open.findViewById(R.id.content)).getText().toString().contains("15"));
        open.findViewById(R.id.look_task).performClick();
        assertEquals(task.id, next(DetailsHomeActivity.class).getStringExtra("taskId"));
    }

    private static BaseResult answer(String json) {
        BaseResult result = new BaseResult();
        result.setResult(json);
        return result;
    }

    private Intent next(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }
}
