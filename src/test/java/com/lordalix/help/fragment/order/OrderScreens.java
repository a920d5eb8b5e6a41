package com.lordalix.help.fragment.order;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.mivovel.app.BaseActivity;
import com.mivovel.app.BaseFragment;
import com.mivovel.view.pull.PullListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the order tests: the replacement server and its data, the main screen they open, and
 * what they look up and tap on the order screens.
 */
public abstract class OrderScreens {
    protected AppServer server;
    protected Store store;
    protected ActivityController<MainActivity> main;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        store = server.server.getStore();
    }

    @After
    public void stopAll() {
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    /** Starts the main screen and taps its orders tab. */
    MainActivity openOrders() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_order).performClick();
        return main.get();
    }

    /** The publisher's seeded task of that title. */
    protected Store.Task task(String title, Store.User publisher) {
        for (Store.Task task : store.tasks) {
            if (task.title.equals(title) && task.userId.equals(publisher.id)) return task;
        }
        throw new AssertionError(title);
    }

    /** The list page of that class in a pager of order lists, or null before the pager made it. */
    public static <T> T page(Fragment pager, Class<T> type) {
        for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The number of orders that page shows, -1 before it exists. */
    static int count(Fragment pager, Class<? extends BaseFragment> type) {
        BaseFragment list = page(pager, type);
        return list == null ? -1 : list.getAbsAdapter().getCount();
    }

    static ListView listOf(BaseFragment page) {
        return ((PullListView) page.getPullView()).getPullView();
    }

    /** Long-presses the first order of a page with a finger and chooses the menu's item that reads sure. */
    static void deleteFirst(BaseFragment page, String sure) {
        AppServer.touch(listOf(page), 0, View.NO_ID, 1000);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sure);
    }

    /** Clicks the view under root that shows exactly this text. */
    static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The text of the screen's toast. */
    protected static String toast(BaseActivity activity) {
        return ((TextView) activity.getToast().getContentView().findViewById(com.mivovel.R.id.message))
                .getText().toString();
    }
}
