/*
 * Tests where the splash screen leads under Robolectric. splash() starts SplashActivity and waits
 * until the application shadow gives back a started intent, which names the next screen. In a
 * fresh test that screen is GuideActivity, whose enter button leads to MainActivity. A second
 * splash in the same test goes straight to MainActivity and carries HomeData in its intent_data
 * extra, which is checked against the store's waiting type-1 tasks. Two more tests empty the start
 * images, or make three home endpoints fail, and still expect the splash to move on to the guide.
 */
package com.lordalix.help.activity;

import android.app.Application;
import android.content.Intent;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.fragment.home.HomeListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;
import replacement.Reply;
import replacement.Request;
import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: splash -> guide on a first run, guide -> main; splash -> main with the server's tasks
 * on a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppServer server;
    /**
     * Each controller that open builds, so tearDown can pause, stop and destroy all of them before
     * stopping the server.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void firstRunGuidesThenLaterRunOpensMainWithServerTasks() throws Exception {
        Intent next = splash();
        // With a fresh application, the splash leads to the guide.
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = open(GuideActivity.class, next);
        guide.findViewById(R.id.btn_in_main).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The guide was passed earlier in this test, so this second splash goes to main instead.
        next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        HomeData data = (HomeData) next.getSerializableExtra("intent_data");
        open(MainActivity.class, next);

        // The splash asks for the waiting instant tasks (type 1).
        HashSet<String> waiting = new HashSet<>();
        // The expected titles are those of store tasks with status WAITING and type "1".
        for (Store.Task task : server.server.getStore().tasks) {
            if (Store.Task.WAITING.equals(task.status) && "1".equals(task.type)) waiting.add(task.title);
        }
        HashSet<String> shown = new HashSet<>();
        // The titles that the home list fragment's adapter now holds.
        for (Object item : HomeListFragment.getInstance().getAbsAdapter().getList()) {
            shown.add(((HomeData.Info) item).getTask_title());
        }
        // The extra holds as many entries as there are expected titles, and the list shows those
        // titles in any order.
        assertEquals(waiting.size(), data.getData().size());
        assertEquals(waiting, shown);
    }

    @Test
    public void emptyStartImageListStillLeavesTheSplash() throws Exception {
        // With no start images at all, the splash must still move on.
        server.server.getStore().startImages.clear();
        assertEquals(GuideActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void refusedStartImageLabelsAndHomeListStillLeaveTheSplash() throws Exception {
        // Every request routed here is answered with a failure reply.
        ReplacementServer.Endpoint refuse = new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return Reply.fail("服务器繁忙");
            }
        };
        // Start images, labels and the home list all fail, and the splash must still leave.
        for (String path : new String[]{"/help/home/getStartImage", "/help/home/getLabels", "/help/home/home/homeList"}) {
            server.server.route(path, refuse);
        }
        assertEquals(GuideActivity.class.getName(), splash().getComponent().getClassName());
    }

    /** Starts the splash and returns the screen it opens. */
    private Intent splash() throws Exception {
        open(SplashActivity.class, null);
        // A one-element array, so the anonymous Callable can hand back the intent it found.
        final Intent[] next = new Intent[1];
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next recorded intent from the shadow, or null if there is
                // none yet.
                next[0] = nextStarted();
                return next[0] != null;
            }
        }));
        return next[0];
    }

    private Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }
}
