package com.lordalix.help.activity;

import android.content.Context;
import android.view.View;

import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.fragment.HomeFragment;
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

import static com.lordalix.help.AppServer.find;
import static com.lordalix.help.AppServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 2: log in with phone and password from the main screen's menu: the session is saved and the
 * push alias set. And the screen's refusals: the server's message for a wrong password, its own
 * message for an empty phone (nothing sent).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountScreens {

    @Test
    public void loginFromMenuSavesSessionAndSetsPushAlias() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        HomeFragment.getInstance().getView().findViewById(R.id.avatar).performClick();
        ShadowLooper.shadowMainLooper().idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.personal_data));
        final LoginActivity login = openNext(LoginActivity.class);

        logIn(login, "13800000002", "123456");
        waitFor(finishing(login));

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

    /** Clicks the view under root that shows text. */
    private static void click(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        found.performClick();
    }
}
