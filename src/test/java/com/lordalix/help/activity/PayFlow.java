package com.lordalix.help.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.fragment.HomeFragment;
import com.lordalix.help.fragment.home.HomeListFragment;
import com.mivovel.app.BaseActivity;
import com.mivovel.view.pull.PullListView;
import com.mivovel.xutils.common.util.MD5;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the publish and pay tests: the server, a logged-in user with a pay password, and the
 * steps they share (screens opened, pictures, the pay password pad).
 */
public abstract class PayFlow {
    static final String PAY_PASSWORD = "135790";

    AppServer server;
    Store.User user;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        user = server.logIn("13800000001");
        user.payPassword = MD5.md5(PAY_PASSWORD);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.stop();
    }

    /** Waits for the app to start a screen of that class and opens it with the app's intent. */
    <T extends Activity> T open(final Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent().getClassName().equals(type.getName())) next[0] = intent;
                }
                return next[0] != null;
            }
        }));
        return open(type, next[0]);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Opens the main screen and, from its task menu, the publishing screen of that choice. */
    <T extends Activity> T openFromTaskMenu(int choice, Class<T> type) throws Exception {
        open(MainActivity.class, null);
        HomeFragment.getInstance().getView().findViewById(R.id.btn_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return open(type);
    }

    /** Hands the screen a picture as the gallery does: a small PNG on the device, by its path. */
    static String pickPicture(BaseActivity screen, String name, int colour) throws IOException {
        String path = picture(name, colour);
        Intent selected = new Intent();
        selected.putExtra("intent_data", new ArrayList<>(Arrays.asList(path)));
        screen.sendBroadcastMessage(selected, "GalleryListActivity_broadcast_selected");
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    /** A small PNG on the device, as the gallery hands its path on. */
    private static String picture(String name, int colour) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Taps the label arrow and picks the first label of the popup. */
    static void chooseLabel(Activity screen, int arrow) {
        screen.findViewById(arrow).performClick();
        PopupWindow labels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((PullListView) labels.getContentView().findViewById(R.id.lable_list_view)).getPullView().performItemClick(null, 0, 0);
    }

    /** Taps the place field; the place screen opened answers as SelectLocationActivity does. */
    static void choosePlace(Activity screen, int field, String site, String name) {
        screen.findViewById(field).performClick();
        ShadowActivity.IntentForResult place = shadowOf(screen).getNextStartedActivityForResult();
        Intent chosen = new Intent();
        chosen.putExtra("site", site);
        chosen.putExtra("location", name);
        shadowOf(screen).receiveResult(place.intent, Activity.RESULT_OK, chosen);
    }

    /** The pay page: pays by the chosen way (R.id.wallet, weixin, alipay) once the balance is in. */
    public static PayPageActivity pay(final PayPageActivity page, int way) throws Exception {
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.wallet)).getText().toString().contains("(");
            }
        }));
        page.findViewById(way).performClick();
        page.findViewById(R.id.pay_sure).performClick();
        return page;
    }

    /** Types the digits on the pad of the wallet pay dialog once it shows. */
    public static void typePassword(String digits) throws Exception {
        final Dialog[] dialog = new Dialog[1];
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = ShadowDialog.getLatestDialog();
                return dialog[0] != null && dialog[0].isShowing() && dialog[0].findViewById(R.id.SecurityInputView) != null;
            }
        }));
        ViewGroup pad = (ViewGroup) dialog[0].findViewById(R.id.SecurityInputView);
        for (char digit : digits.toCharArray()) {
            for (int r = 0; r < pad.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) pad.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    View key = row.getChildAt(k);
                    if (((TextView) key).getText().toString().equals(String.valueOf(digit))) key.performClick();
                }
            }
        }
    }

    /** Waits until the home list shows the task of that title; returns it. */
    static HomeData.Info inHomeList(final String title) throws Exception {
        final HomeData.Info[] shown = new HomeData.Info[1];
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Object item : HomeListFragment.getInstance().getAbsAdapter().getList()) {
                    if (((HomeData.Info) item).getTask_title().equals(title)) shown[0] = (HomeData.Info) item;
                }
                return shown[0] != null;
            }
        }));
        return shown[0];
    }
}
