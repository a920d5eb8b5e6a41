package com.lordalix.help.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.mivovel.app.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.lordalix.help.AppServer.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * What the profile, settings and feedback tests share: the server, the screens they open (closed
 * after each test) and the look-ups of what a screen shows.
 */
abstract class ProfileScreens {
    AppServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
    }

    @After
    public void closeScreens() {
        while (!opened.isEmpty()) opened.remove(0).pause().stop().destroy();
        server.stop();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the main menu, taps its item and returns the screen it starts. */
    static Intent openFromMenu(MainActivity main, int item) {
        main.openMenu();
        clickMenuItem(ShadowDialog.getLatestDialog(), item);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps an item of a MenuDialog. */
    static void clickMenuItem(Dialog menu, int item) {
        ListView list = find(menu.getWindow().getDecorView(), ListView.class);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(item, null, list);
        row.getChildAt(0).performClick();
    }

    /** A small PNG chosen in the gallery, which hands its path to the screen as it does. */
    static void choosePicture(BaseActivity screen) throws IOException {
        File picture = new File(screen.getExternalFilesDir(null), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent selected = new Intent();
        selected.putExtra("intent_data", new ArrayList<>(Arrays.asList(picture.getPath())));
        screen.sendBroadcastMessage(selected, "GalleryListActivity_broadcast_selected");
        shadowMainLooper().idle();
    }

    /** Waits until the screen's content (hidden until the server answers) shows. */
    static void waitVisible(final Activity activity) throws Exception {
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.main).getVisibility() == View.VISIBLE;
            }
        }));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the framework's toast, as the screen showed it last. */
    static String toast(BaseActivity activity) {
        return ((TextView) activity.getToast().getContentView().findViewById(com.mivovel.R.id.message)).getText().toString();
    }
}
