/*
 * A Robolectric test that builds a real activity whose only view is a PullListView, records the
 * fromHeader flag of every onPull call, and drives the list with synthetic drags. It checks the
 * direction each drag reports, that the header stays out until complete() is called, and that
 * HEADER mode ignores an upward drag.
 */
package com.mivovel.view.pull;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivovel.R;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.app.BaseActivity;
import com.mivovel.bean.BaseData;
import com.mivovel.view.pull.base.PullBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullListViewTest {

    /** A list screen whose layout is just the pull list, as the framework's list screens have. */
    public static class ListActivity extends BaseActivity<View, ViewHolder, Object> {
        @Override
        protected void onCreatePre(Bundle savedInstanceState) {
            PullListView list = new PullListView(this);
            // The id is set before setContentView. setUp then reads the list back through
            // getPullView().
            list.setId(R.id.f_adapter_view);
            setContentView(list);
        }

        @Override
        protected void onViewCreated(Bundle savedInstanceState) {
        }
    }

    private PullListView list;
    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<Boolean> pulls = new ArrayList<>();

    @Before
    public void setUp() {
        BaseData.get().init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the list is attached and
        // laid out before any drag.
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        list = (PullListView) activity.getPullView();
        list.setOnPullListener(new PullBase.OnPullListener() {
            @Override
            public void onPull(PullBase pullBase, boolean fromHeader) {
                pulls.add(fromHeader);
            }
        });
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // For drag(100, 400) the moves go 130, 160 and so on up to 400, ten steps 20 ms apart,
            // with the lift at 400 ms.
            float y = fromY + (toY - fromY) * i / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, toY, 0));
        // Half a second of looper time lets any scroll animation that the release posts run to its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsTheNextPage() {
        assertTrue(list.getPullView().getAdapter() != null);

        // A downward drag from the top pulls the header, so the flag is true.
        drag(100, 400);
        assertEquals(Arrays.asList(true), pulls);
        // The header stays shown while loading.
        assertTrue(list.getScrollY() < 0);

        // complete() ends loading, and the idle time lets the header scroll back to 0.
        list.complete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, list.getScrollY());

        // An upward drag now pulls from the footer, so false is added after the first true.
        drag(400, 100);
        assertEquals(Arrays.asList(true, false), pulls);
    }

    @Test
    public void headerModeStopsPaging() {
        list.setMode(PullBase.Mode.HEADER);
        drag(400, 100);
        assertTrue(pulls.isEmpty());
        // Zero scroll shows that no footer was pulled out either.
        assertEquals(0, list.getScrollY());
    }
}
