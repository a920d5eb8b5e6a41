/*
 * Each test opens the appointment screen from the home screen's task menu and adds pictures. It
 * then publishes the task through publishAndPay and looks it up in the home list, and finally
 * checks what the replacement server's store recorded for it. publishAndPay fills the form field
 * by field, taps release, then opens the pay page and pays from the wallet with the pay password;
 * pickTime drives the wheel picker for both time fields.
 */
package com.lordalix.help.activity;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;
import com.mivovel.view.UserEditorView;
import com.mivovel.view.pickerview.wheel.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import replacement.Store;

import static com.lordalix.help.AppServer.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Job 14: an appointment task with a picture, published from the home screen's task menu and paid
 * from the wallet, shows in the home list at the place chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTasksActivityTest extends PayFlow {
    @Test
    public void appointmentTaskPaidFromWalletShowsInHomeList() throws Exception {
        AppointmentTasksActivity screen = openFromTaskMenu(R.id.appointment_tasks, AppointmentTasksActivity.class);
        pickPicture(screen, "c.png", 0xff4caf50);
        // Two days ahead, with seconds and milliseconds cleared, so the time the task stores can
        // be compared with start exactly.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        publishAndPay(screen, "周六陪练羽毛球", "体育馆两小时", "60", start.getTimeInMillis());
        HomeData.Info shown = inHomeList("周六陪练羽毛球");

        // The store's own record, found by the id the home list shows, is what the asserts check,
        // not the list row.
        Store.Task task = server.server.getStore().task(shown.getTask_id());
        assertEquals("2", task.type);
        assertEquals(start.getTimeInMillis(), task.time);
        // The place is stored as the coordinate string that choosePlace was given.
        assertEquals("105.9305,29.3531", task.site);
        assertNotEquals("0", shown.getDistance());
        assertEquals(1, task.images.size());
        // The wallet balance after paying the price of 60.
        assertEquals(140, user.money, 0.001);
    }

    @Test
    public void pictureRemovedBeforeSubmitIsNotPublished() throws Exception {
        AppointmentTasksActivity screen = openFromTaskMenu(R.id.appointment_tasks, AppointmentTasksActivity.class);
        // Only the path of d.png is kept: it is the picture that should survive the removal below.
        String kept = pickPicture(screen, "d.png", 0xff4caf50);
        pickPicture(screen, "e.png", 0xffe91e63);
        GridView grid = (GridView) screen.findViewById(R.id.grid_upload_picture);
        // A long click on position 0 removes that picture, which leaves only d.png to upload.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0); // the newest, e.png, shows first
        publishAndPay(screen, "周日搬书", "三箱书搬到二楼", "20", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        Store store = server.server.getStore();
        Store.Task task = store.task(inHomeList("周日搬书").getTask_id());
        assertEquals(1, task.images.size());
        // The one stored image must be byte for byte the kept file, so the removed picture was not
        // the one sent.
        assertArrayEquals(Files.readAllBytes(new File(kept).toPath()), store.file(Store.pathOf(task.images.get(0))).data);
    }

    /** Fills the form with a label, three hours from start at a fixed place, publishes it and pays from the wallet. */
    private void publishAndPay(AppointmentTasksActivity screen, String title, String content, String price, long start) throws Exception {
        ((TextView) screen.findViewById(R.id.title)).setText(title);
        ((TextView) screen.findViewById(R.id.problems_content)).setText(content);
        chooseLabel(screen, R.id.label_btn);
        ((UserEditorView) screen.findViewById(R.id.price)).getEditText().setText(price);
        pickTime(screen, R.id.start_time, start);
        // The end is three hours after the start: 3 × 3600 × 1000 = 10,800,000 ms.
        pickTime(screen, R.id.end_time, start + 3 * 3600 * 1000L);
        choosePlace(screen, R.id.task_place, "105.9305,29.3531", "区人民医院");
        screen.findViewById(R.id.release_sure).performClick();

        // Publishing starts the pay page; it is opened here so that the wallet can be chosen on
        // it.
        pay(open(PayPageActivity.class), R.id.wallet);
        typePassword(PAY_PASSWORD);
    }

    /** Taps the time field, turns the picker's wheels to that time and confirms. */
    private static void pickTime(Activity screen, int field, long time) {
        screen.findViewById(field).performClick();
        // The picker is not a screen of its own, so it is searched for among the window's views
        // after the tap shows it.
        TimePickerView picker = find(screen.getWindow().getDecorView(), TimePickerView.class);
        picker.setTime(time);
        picker.findViewById(R.id.btnSure).performClick();
    }
}
