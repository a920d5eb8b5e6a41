/*
 * Opens the main screen against a fresh replacement server, turns the home tab to its map and
 * moves the camera over the seed's center so the markers are on screen. The test then gathers the
 * task ids carried by the on-screen markers and expects them to equal the ids of the store's
 * waiting tasks. setUp starts a server for each test, and tearDown stops the activity, if built,
 * before stopping that server.
 */
package com.lordalix.help.fragment.home;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;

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

import replacement.Seed;
import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: the home tab turned to its map puts a marker for each of the server's tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapFragmentTest {
    private AppServer server;
    /**
     * Null until the test builds the activity, which tearDown checks.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void mapShowsMarkersOfTheServerTasks() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_home).performClick(); // the home tab again: the map
        // The map starts over Beijing; zoomed out over the seeded city, every task is on screen.
        final MapView map = (MapView) HomeMapFragment.getInstance().getView().findViewById(R.id.map);
        // Zoom 12 with tilt and bearing 0, animated with a duration of 0 so the camera moves
        // without delay.
        map.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(Seed.CENTER_LAT, Seed.CENTER_LNG), 12, 0, 0)), 0, null);

        Set<String> expected = new HashSet<>();
        for (Store.Task task : server.server.getStore().tasks) {
            // Only waiting tasks are expected as markers; tasks in other statuses are left out of
            // the set.
            if (Store.Task.WAITING.equals(task.status)) expected.add(task.id);
        }
        final Set<String> shown = new HashSet<>();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cleared on each poll so ids from an earlier attempt do not stay in the set.
                shown.clear();
                for (Marker marker : map.getMap().getMapScreenMarkers()) {
                    // Only markers whose object is a HomeData.Info count; other markers on the map
                    // are skipped.
                    if (marker.getObject() instanceof HomeData.Info) {
                        shown.add(((HomeData.Info) marker.getObject()).getTask_id());
                    }
                }
                // Requires the fragment visible and at least one marker, so the equality check
                // below runs on a loaded map rather than an empty one.
                return HomeMapFragment.getInstance().isVisible() && !shown.isEmpty();
            }
        }));
        // Comparing sets checks that no task is missing and none is extra, while ignoring order
        // and duplicates.
        assertEquals(expected, shown);
    }
}
