/*
 * Edits one user's profile end to end against the in-process AppServer. The path runs from the
 * main menu's first item, to the edit screen, to a birthday picker, a city picker (once the city
 * list has loaded), label check boxes and a gallery picture, ending with a save. The store's user
 * record `me` is read after each step to see what reached the server. Unticking a label reaches
 * the server at once, while ticks wait for a save; an empty-nickname save is refused without
 * losing those ticks. The saved data is then read back on the personal screen, both as this user
 * and as a second logged-in user.
 */
package com.lordalix.help.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.user.UserSession;
import com.mivovel.bean.Countrys;
import com.mivovel.view.CheckBox;
import com.mivovel.view.pickerview.wheel.OptionsPickerView;
import com.mivovel.view.pickerview.wheel.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import replacement.Store;

import static com.lordalix.help.AppServer.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: from the main menu's 个人资料, edit nickname, birthday, city, labels and avatar; the
 * personal data screen and another user's view show the change. A save refused for an empty
 * nickname keeps the ticked labels for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest extends ProfileScreens {

    @Test
    public void editedDataShowsOnOwnAndOthersView() throws Exception {
        // ProfileScreens does not log in, so the test does it and keeps the store's user record,
        // whose fields are asserted later.
        final Store.User me = server.logIn("13800000001");
        final MainActivity main = open(MainActivity.class, null);
        // Menu item 0 is 个人资料; openFromMenu returns the intent that item started, which is opened
        // here as a real screen.
        PersonalDataActivity personal = open(PersonalDataActivity.class, openFromMenu(main, 0));
        personal.findViewById(R.id.data_edit).performClick();
        // data_edit starts the edit screen, and its intent is taken from the personal screen's
        // started activities.
        final EditDataActivity edit = open(EditDataActivity.class, shadowOf(personal).getNextStartedActivity());
        // The edit content stays hidden until the server answers, so fields are not touched before
        // then.
        waitVisible(edit);

        ((TextView) edit.findViewById(R.id.nick)).setText("小明同学");
        edit.findViewById(R.id.birthday).performClick();
        TimePickerView birthday = find(edit.getWindow().getDecorView(), TimePickerView.class);
        // GregorianCalendar months count from zero, so 5 is June; the birthday later shows as
        // "1995-06-18".
        birthday.setTime(new GregorianCalendar(1995, 5, 18).getTime());
        birthday.findViewById(com.mivovel.R.id.btnSure).performClick();

        // The city picker is built from Countrys, so the test waits until the list has arrived
        // before tapping home_location.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Countrys.get().getCountrys() != null;
            }
        }));
        edit.findViewById(R.id.home_location).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        OptionsPickerView picker = find(cities.getWindow().getDecorView(), OptionsPickerView.class);
        // Indexes are province, city, district; the assertion below shows that (1, 0, 0) gives 四川省
        // 成都市 武侯区, and that the picker's dialog closes on btnSure.
        picker.setCurrentItems(1, 0, 0);
        picker.findViewById(com.mivovel.R.id.btnSure).performClick();
        assertEquals("四川省 成都市 武侯区", ((TextView) edit.findViewById(R.id.home_location)).getText().toString());
        assertFalse(cities.isShowing());

        label(edit, "代购").setChecked(false); // removed on the server at once
        // Polls until label id "3" leaves the server's list, so later asserts start from the state
        // after the untick.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !me.labels.contains("3");
            }
        }));
        label(edit, "家教").setChecked(true);
        ((TextView) edit.findViewById(R.id.nick)).setText(""); // refused by the server
        // Saves with an empty nickname; the wait ends when the latest dialog is no longer showing,
        // which marks the server's reply.
        edit.findViewById(R.id.f_title_right_a).performClick();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        // Only "2" is on the server: the 家教 tick was not sent by the refused save, yet it stays
        // ticked on screen for the next save.
        assertEquals(Arrays.asList("2"), new ArrayList<>(me.labels));
        ((TextView) edit.findViewById(R.id.nick)).setText("小明同学");
        label(edit, "维修").setChecked(true);

        choosePicture(edit);
        // Kept to detect the upload: the wait below ends only when the user's image address has
        // changed.
        final String before = me.image;

        edit.findViewById(R.id.f_title_right_a).performClick(); // 完成
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the new avatar and the session's label list reaching three, which
                // together show the save finished.
                return !before.equals(me.image) && UserSession.getInstance().getUserLabels().getData().size() == 3;
            }
        }));
        assertEquals("四川省 成都市 武侯区", me.location);
        // The two ticks made after the refused save follow the kept "2", in this order.
        assertEquals(Arrays.asList("2", "6", "4"), new ArrayList<>(me.labels));
        assertEquals("小明同学", me.name);
        assertTrue(me.image.startsWith("http://cdn.example/"));
        // The avatar address maps back to a file that the server's store now holds.
        assertNotNull(server.server.getStore().file(Store.pathOf(me.image)));

        // own personal data, opened again from the menu
        personal = open(PersonalDataActivity.class, openFromMenu(main, 0));
        // A fresh personal screen loads its data from the server, so it must be shown before its
        // texts are read.
        waitVisible(personal);
        assertEquals("小明同学", text(personal, R.id.data_name));
        assertEquals("四川省 成都市 武侯区", text(personal, R.id.data_place));
        assertEquals("1995-06-18", text(personal, R.id.birthday));
        RecyclerView labels = (RecyclerView) personal.getAdapterView();
        // Three labels, matching the saved list of three ids.
        assertEquals(3, labels.getAdapter().getItemCount());

        // another user opens this user's data (as the task details screen does)
        server.logIn("13800000002");
        // A user_id extra makes the screen show that user instead of the logged-in one.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class);
        other.putExtra("user_id", me.id);
        PersonalDataActivity seen = open(PersonalDataActivity.class, other);
        waitVisible(seen);
        assertEquals("1995-06-18", text(seen, R.id.birthday));
        // The edit button is hidden when the data shown belongs to someone else.
        assertEquals(View.INVISIBLE, seen.findViewById(R.id.data_edit).getVisibility());
    }

    /**
     * Finds a label's check box by its text, or throws AssertionError when no laid-out row has it.
     */
    private static CheckBox label(EditDataActivity edit, String name) {
        RecyclerView list = (RecyclerView) edit.getAdapterView();
        // A RecyclerView makes no rows until measured and laid out; the 1080×1920 bounds decide
        // which rows exist for the search.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.label);
            if (name.equals(box.getText().toString())) return box;
        }
        throw new AssertionError("no label " + name);
    }
}
