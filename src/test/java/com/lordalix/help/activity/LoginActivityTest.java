package com.lordalix.help.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.OrderRelease;
import com.lordalix.help.fragment.HomeFragment;
import com.lordalix.help.fragment.order.OrderScreens;
import com.lordalix.help.fragment.order.ReleaseFragment;
import com.lordalix.help.fragment.order.release.ReleaseProgressFragment;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.DESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import replacement.ReplacementServer;
import replacement.Reply;
import replacement.Request;
import replacement.Seed;
import replacement.Store;

import static com.lordalix.help.AppServer.find;
import static com.lordalix.help.AppServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: log in with phone and password from the main screen's menu: the session is saved and the
 * push alias set; the home avatar and 我发布的 → 进行中 show the user's own, without a pull-down, and
 * another user's after a log out and his login. And the screen's refusals: the server's message for
 * a wrong password, its own message for an empty phone (nothing sent).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountScreens {

    @Test
    public void loginFromMenuSavesSessionAndSetsPushAlias() throws Exception {
        Store store = server.server.getStore();
        for (Store.Task task : store.tasks) {
            if (task.title.equals("帮忙取快递")) { // 阿杰's, accepted by 王姐 as 小明's 取送文件 is
                task.status = Store.Task.IN_PROGRESS;
                task.friendId = store.userByPhone("13800000003").id;
            }
        }
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_order).performClick(); // 我发布的 loads while nobody is logged in
        LoginActivity first = open(LoginActivity.class, ProfileScreens.openFromMenu(main, 0));
        logIn(first, "13800000001", "123456");
        waitFor(finishing(first));
        waitShown("13800000001", "取送文件"); // no pull-down: the login reloads them
        open(SetActivity.class, ProfileScreens.openFromMenu(main, 2)).findViewById(R.id.login_out).performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(shown().startsWith("default"));

        HomeFragment.getInstance().getView().findViewById(R.id.avatar).performClick();
        ShadowLooper.shadowMainLooper().idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.personal_data));
        final LoginActivity login = openNext(LoginActivity.class);

        logIn(login, "13800000002", "123456");
        waitFor(finishing(login));
        waitShown("13800000002", "帮忙取快递");

        String userId = server.server.getStore().userByPhone("13800000002").id;
        assertEquals(userId, UserSession.getInstance().getUserId());
        UserSession.clear2();
        assertNotNull(SessionManager.getInstance().loadByCredentials("13800000002", Seed.PASSWORD_MD5));
        assertEquals(userId, UserSession.getInstance().getUserId());
        assertEquals(DESUtil.decryption(userId).replace("-", ""), RuntimeEnvironment.getApplication()
                .getSharedPreferences("cn.jpush.android.api", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyPhoneSendsNothing() throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.account, "13800000001");
        type(login, R.id.password, "654321");
        login.findViewById(R.id.login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "密码错误".equals(toast());
            }
        });
        assertEquals(null, UserSession.getInstance().getUserId());

        final int[] sent = {0};
        server.server.route("/help/user/userLogin", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                sent[0]++;
                return Reply.fail("-");
            }
        });
        type(login, R.id.account, "");
        login.findViewById(R.id.login).performClick();
        Thread.sleep(500);
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("请输入手机号", toast());
        assertEquals(0, sent[0]);
    }

    /** Waits until the home avatar is the user's picture and 我发布的 → 进行中 lists those titles. */
    private void waitShown(String phone, String titles) throws Exception {
        Store store = server.server.getStore();
        byte[] png = store.file(Store.pathOf(store.userByPhone(phone).image)).data;
        final String expected = Integer.toHexString(BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0))
                + " " + titles;
        AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown().equals(expected);
            }
        });
        assertEquals(expected, shown());
    }

    /** The home avatar's corner colour (or "default") and the titles in 我发布的 → 进行中. */
    private static String shown() {
        Drawable avatar = ((ImageView) HomeFragment.getInstance().getView().findViewById(R.id.avatar)).getDrawable();
        String shown = avatar instanceof BitmapDrawable
                ? Integer.toHexString(((BitmapDrawable) avatar).getBitmap().getPixel(0, 0)) : "default";
        ReleaseProgressFragment list = OrderScreens.page(ReleaseFragment.getInstance(), ReleaseProgressFragment.class);
        for (int i = 0; i < list.getAbsAdapter().getCount(); i++) {
            shown += " " + ((OrderRelease.Data) list.getAbsAdapter().getItem(i)).getTask_title();
        }
        return shown;
    }

    /** Clicks the view under root that shows text. */
    private static void click(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        found.performClick();
    }
}
