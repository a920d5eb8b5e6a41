/*
 * Publishes an instant task from the screen opened through the home task menu, with two generated
 * pictures. It then pays from the wallet on the pay page and checks the result in the home list
 * and in the server's Store. Navigation helpers are inherited through PayFlow, and fill enters the
 * remaining fields. The second test leaves first the title and then the price empty, and checks
 * that no pay page started, no task was added and no upload token was issued.
 */
package com.lordalix.help.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;
import com.mivovel.view.UserEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import replacement.Store;

import static com.lordalix.help.AppServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: an instant task with two pictures, published from the home screen's task menu and paid
 * from the wallet, shows in the home list; a missing title or price stops at the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantTasksActivityTest extends PayFlow {
    @Test
    public void instantTaskWithTwoPicturesPaidFromWalletShowsInHomeList() throws Exception {
        InstantTasksActivity screen = openFromTaskMenu(R.id.real_time_tasks, InstantTasksActivity.class);
        // The two pictures get different colours, so their stored bytes differ and each one can be
        // matched in the set comparison.
        String[] pictures = {pickPicture(screen, "a.png", 0xff2196f3), pickPicture(screen, "b.png", 0xffff9800)};
        fill(screen, "帮我送伞", "30");
        screen.findViewById(R.id.release_sure).performClick();

        PayPageActivity page = pay(open(PayPageActivity.class), R.id.wallet);
        assertEquals(View.GONE, page.findViewById(R.id.make_up_money).getVisibility());
        typePassword(PAY_PASSWORD);
        HomeData.Info shown = inHomeList("帮我送伞");

        Store store = server.server.getStore();
        Store.Task task = store.task(shown.getTask_id());
        assertEquals(Store.Task.WAITING, task.status);
        // The price of 30 was taken from the wallet, leaving 170.
        assertEquals(170, user.money, 0.001);
        assertEquals(2, task.images.size());
        // Pictures are compared by content: each picked file's bytes against the bytes stored at
        // each image URL's path, turned into strings in sets so order does not matter.
        Set<String> sent = new HashSet<>(), stored = new HashSet<>();
        for (String picture : pictures) sent.add(Arrays.toString(Files.readAllBytes(new File(picture).toPath())));
        for (String url : task.images) stored.add(Arrays.toString(store.file(Store.pathOf(url)).data));
        assertEquals(sent, stored);
        // The pay page has closed itself after the payment.
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingTitleOrPriceShowsMessageAndSendsNothing() throws Exception {
        InstantTasksActivity screen = open(InstantTasksActivity.class, null);
        // The task count before the attempts must be unchanged at the end.
        int tasks = server.server.getStore().tasks.size();

        screen.findViewById(R.id.release_sure).performClick();
        assertEquals(screen.getString(R.string.input_task_title), toast());

        fill(screen, "帮我送伞", "");
        screen.findViewById(R.id.release_sure).performClick();
        assertEquals(screen.getString(R.string.task_price), toast());

        Intent next;
        // Drains every activity start the application recorded, and none of them may be the pay
        // page.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(PayPageActivity.class.getName(), next.getComponent().getClassName());
        }
        assertEquals(tasks, server.server.getStore().tasks.size());
        // No upload token was issued, so no picture upload began.
        assertEquals(0, server.server.getStore().uploadTokens.size());
    }

    /** Title, content, the first label, price, one hour and a place, as a user enters them. */
    private static void fill(InstantTasksActivity screen, String title, String price) {
        ((TextView) screen.findViewById(R.id.title)).setText(title);
        ((TextView) screen.findViewById(R.id.problems_content)).setText("公交站接我一下");
        chooseLabel(screen, R.id.choose_label);
        ((UserEditorView) screen.findViewById(R.id.price)).getEditText().setText(price);
        // The time is chosen by opening the time dialog and checking its one-hour option.
        screen.findViewById(R.id.appointment_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((RadioButton) time.findViewById(R.id.one_hours)).setChecked(true);
        choosePlace(screen, R.id.appointment_place, "105.9273,29.3562", "人民广场");
    }
}
