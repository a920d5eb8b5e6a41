/*
 * Drives the task screen's place field through the location chooser under Robolectric, against an
 * AppServer that setUp starts and logs in. choose taps the field, builds the chooser from the
 * intent the task screen started, and waits for its list to fill. pick reads a row's PoiItem
 * title, taps the row, and passes the chooser's result intent back to the task screen through
 * receiveResult. The test picks the first nearby place, then searches for a name with no match,
 * then searches for one that has a match.
 */
package com.lordalix.help.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.mivovel.view.UserEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the task screen's place field is filled from a place near the user and from a place
 * found by name; a name that finds nothing says so and closes the loading dialog (the address of
 * a GPS position: GetDataTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {
    /**
     * A new server is made for each test and logged in with one phone; tearDown stops it after
     * both screens are destroyed.
     */
    private AppServer server;
    private ActivityController<InstantTasksActivity> caller;
    /**
     * Holds the chooser that is open now. choose destroys the previous one before building the
     * next, so at most one is held.
     */
    private ActivityController<SelectLocationActivity> select;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        server.logIn("13800000001");
    }

    @After
    public void tearDown() {
        // The chooser is destroyed before the caller it returns to. Either may still be null if
        // the test failed before building it.
        if (select != null) select.pause().stop().destroy();
        if (caller != null) caller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void placeNearbyAndPlaceBySearchFillTheCallersField() throws Exception {
        caller = Robolectric.buildActivity(InstantTasksActivity.class).setup();
        InstantTasksActivity task = caller.get();
        TextView place = (TextView) task.findViewById(R.id.appointment_place);

        SelectLocationActivity nearby = choose(task);
        assertEquals("人民广场", pick(task, nearby, 0));
        assertEquals("人民广场", place.getText().toString());

        // A second chooser for the search. choose has already destroyed the first one. It is final
        // so the Callable below can read it.
        final SelectLocationActivity search = choose(task);
        ((UserEditorView) search.findViewById(R.id.search_content)).getEditText().setText("无此地名");
        search.findViewById(R.id.f_title_right_a).performClick();
        // A search with no match must bring up the search_result_null toast. Waiting for that
        // toast lets the search finish before the dialog is checked.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getString(R.string.search_result_null).equals(AppServer.toast());
            }
        }));
        // The loading dialog shown during the search must be closed, even though nothing was
        // found.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((UserEditorView) search.findViewById(R.id.search_content)).getEditText().setText("万达广场");
        search.findViewById(R.id.f_title_right_a).performClick();
        // The result list must have rows before pick reads row 0.
        waitForList(search);
        assertEquals("万达广场", pick(task, search, 0));
        assertEquals("万达广场", place.getText().toString());
    }

    /** Taps the place field and opens the screen it starts, once its list is there. */
    private SelectLocationActivity choose(InstantTasksActivity task) throws Exception {
        if (select != null) select.pause().stop().destroy();
        task.findViewById(R.id.appointment_place).performClick();
        // The intent the task screen fired on the tap. Building the chooser from it keeps the
        // extras the caller set.
        Intent started = shadowOf(task).getNextStartedActivity();
        select = Robolectric.buildActivity(SelectLocationActivity.class, started).setup();
        waitForList(select.get());
        return select.get();
    }

    /** Taps a row and hands the screen's result back to the caller; returns the row's title. */
    private String pick(InstantTasksActivity task, SelectLocationActivity screen, int row) {
        // The title is read before the tap, because the tap ends the screen with its result.
        String title = ((PoiItem) screen.getAbsAdapter().getItemData(row)).getTitle();
        ((android.widget.AdapterView<?>) screen.getAdapterView()).performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is handed to the caller directly. The request intent here only names the
        // chooser class.
        shadowOf(task).receiveResult(new Intent(task, SelectLocationActivity.class), Activity.RESULT_OK,
                shadowOf(screen).getResultIntent());
        return title;
    }

    private static void waitForList(final SelectLocationActivity screen) throws Exception {
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any row at all counts as a loaded list.
                return screen.getAbsAdapter().getCount() > 0;
            }
        }));
    }
}
