/*
 * Opens the main screen against a fresh replacement server and waits until the session has a
 * location and the home list has rows. It then opens the home list's sort popup from the home
 * title bar. One test picks the sort by money and compares the list's titles with the server's
 * waiting tasks, sorted here highest money first, then taps the first row. The other picks the
 * current address under nearby and checks every row's distance. setUp starts a server per test,
 * and tearDown takes the activity down, if one was built, before stopping that server.
 */
package com.lordalix.help.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsHomeActivity;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.fragment.home.HomeListFragment;
import com.lordalix.help.user.UserSession;
import com.mivovel.view.pull.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: choosing another sort in the home list's popup asks the server again and shows its
 * new order; a tap on a row opens that task's details.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Started anew for each test; its store is read to build the expected order.
     */
    private AppServer server;
    /**
     * Stays null until openSortPopup builds the screen, which is why tearDown checks it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
    }

    @After
    public void tearDown() {
        // The activity's lifecycle is run down in order before the server it talks to is stopped.
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void sortByMoneyReloadsListInServerOrder() throws Exception {
        PopupWindow popup = openSortPopup();
        ListView sorts = ((PullListView) popup.getContentView().findViewById(R.id.sort_list_view)).getPullView();
        // Position 3 and id 3 pick the fourth sort row; the popup's sure button below applies it.
        sorts.performItemClick(null, 3, 3); // 佣金最高
        popup.getContentView().findViewById(R.id.btn_sure).performClick();

        final List<String> byMoney = new ArrayList<>();
        List<Store.Task> tasks = new ArrayList<>();
        // Only tasks in WAITING status are expected in the home list, so the others are dropped
        // before sorting.
        for (Store.Task task : server.server.getStore().tasks) {
            if (Store.Task.WAITING.equals(task.status)) tasks.add(task);
        }
        Collections.sort(tasks, new Comparator<Store.Task>() {
            @Override
            public int compare(Store.Task a, Store.Task b) {
                // The arguments are reversed to give a descending order: money 20, 8 and 15 sort
                // as 20, 15, 8.
                return Double.compare(b.money, a.money);
            }
        });
        for (Store.Task task : tasks) byMoney.add(task.title);
        // The list is not reloaded at once after the click, so the titles are compared until they
        // match; the assertion after repeats the check on the final state.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles().equals(byMoney);
            }
        }));
        assertEquals(byMoney, titles());

        // Touching row 0 with no child id and no hold should start the details of the top task,
        // the highest-paid one.
        AppServer.touch(((PullListView) HomeListFragment.getInstance().getPullView()).getPullView(), 0, View.NO_ID, 0);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailsHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tasks.get(0).id, opened.getStringExtra("taskId"));
    }

    @Test
    public void nearbyCurrentAddressListsDistancesFromTheUser() throws Exception {
        PopupWindow popup = openSortPopup();
        // Switching to nearby fills a second list, which starts empty and is waited on.
        popup.getContentView().findViewById(R.id.btn_nearby).performClick(); // 附近
        final ListView near = ((PullListView) popup.getContentView().findViewById(R.id.near_list_view)).getPullView();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return near.getAdapter().getCount() > 0;
            }
        }));
        // Row 0 of the nearby list is the user's current address.
        near.performItemClick(null, 0, 0); // the current address
        popup.getContentView().findViewById(R.id.btn_sure).performClick();
        // Clearing the adapter first means the wait below passes only once rows from the new query
        // arrive, not the old ones.
        HomeListFragment.getInstance().getAbsAdapter().clear();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles().size() > 0;
            }
        }));
        for (Object item : HomeListFragment.getInstance().getAbsAdapter().getList()) {
            // Each distance is a string parsed as an integer; a non-numeric distance fails the
            // test with NumberFormatException.
            assertTrue(Integer.parseInt(((HomeData.Info) item).getDistance()) < 10000);
        }
    }

    /** The main screen once its list is there, and the home list's sort popup opened. */
    private PopupWindow openSortPopup() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both a location and a first page of rows are needed before the sort popup is
                // used.
                return UserSession.getInstance().hasLocation() && titles().size() > 0;
            }
        }));

        HomeFragment.getInstance().getView().findViewById(R.id.f_title_right_a).performClick();
        // The popup is the latest one the application's shadow recorded after the click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Items are cast to HomeData.Info to read their titles; the waits call this repeatedly, so
        // it builds a new list each time.
        for (Object item : HomeListFragment.getInstance().getAbsAdapter().getList()) {
            titles.add(((HomeData.Info) item).getTask_title());
        }
        return titles;
    }
}
