/*
 * Runs the keyword search screen and the nearby orders screen against a local AppServer and
 * compares their lists with the server's Store. The search case types a keyword, waits for results
 * and compares the shown task ids with every waiting task whose title contains it. It then taps
 * the first row and checks the details intent that is started. After destroying the search screen
 * it opens nearby orders, expecting every waiting task in ascending distance. open records each
 * controller in screen so tearDown can destroy the last one.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.view.View;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;
import com.mivovel.view.UserEditorView;
import com.mivovel.view.pull.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: a keyword search lists only the matching tasks and a tap on one opens its details;
 * nearby orders come nearest first.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {
    private AppServer server;
    /**
     * Wildcard type, since it holds controllers of different activities in turn.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void searchListsMatchingTasksAndNearbyListsByDistance() throws Exception {
        final HomeSearchActivity search = open(HomeSearchActivity.class);
        ((UserEditorView) search.findViewById(R.id.search_content)).getEditText().setText("代");
        search.findViewById(R.id.f_title_right_a).performClick();
        // The search replies asynchronously, so the test waits for the first results.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getAbsAdapter().getCount() > 0;
            }
        }));
        // Sets make the comparison ignore order and repeated ids, so only which tasks are listed
        // counts.
        Set<String> expected = new HashSet<>();
        for (Store.Task task : server.server.getStore().tasks) {
            if (Store.Task.WAITING.equals(task.status) && task.title.contains("代")) expected.add(task.id);
        }
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < search.getAbsAdapter().getCount(); i++) {
            shown.add(((HomeData.Info) search.getAbsAdapter().getItemData(i)).getTask_id());
        }
        assertEquals(expected, shown);
        // A simulated tap on row 0 of the inner list must start DetailsHomeActivity with that
        // row's task id as taskId.
        AppServer.touch(((PullListView) search.getPullView()).getPullView(), 0, View.NO_ID, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailsHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(((HomeData.Info) search.getAbsAdapter().getItemData(0)).getTask_id(), opened.getStringExtra("taskId"));

        // The search screen is destroyed here because open replaces screen, and tearDown destroys
        // only the latest controller.
        screen.pause().stop().destroy();
        final NearbyOrderActivity nearby = open(NearbyOrderActivity.class);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nearby.getAbsAdapter().getCount() > 0;
            }
        }));
        int waiting = 0;
        for (Store.Task task : server.server.getStore().tasks) {
            if (Store.Task.WAITING.equals(task.status)) waiting++;
        }
        // Nearby lists every waiting task, not a subset.
        assertEquals(waiting, nearby.getAbsAdapter().getCount());
        // Each neighbouring pair is compared: distances 120, 300, 300 pass, but 300 followed by
        // 120 fails.
        for (int i = 1; i < waiting; i++) {
            assertTrue(distance(nearby, i - 1) <= distance(nearby, i));
        }
    }

    @Test
    public void emptyKeywordShowsTheScreensMessage() throws Exception {
        HomeSearchActivity search = open(HomeSearchActivity.class);
        search.findViewById(R.id.f_title_right_a).performClick();
        // The message appears at once and nothing is listed, so there is no result to wait for.
        assertEquals(search.getString(R.string.input_search_content), AppServer.toast());
        assertEquals(0, search.getAbsAdapter().getCount());
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        // setup runs the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screen = controller;
        return controller.get();
    }

    private static int distance(NearbyOrderActivity nearby, int position) {
        // Distance arrives as a string and is parsed as an int; a non-integer value throws
        // NumberFormatException and fails the test.
        return Integer.parseInt(((HomeData.Info) nearby.getAbsAdapter().getItemData(position)).getDistance());
    }
}
