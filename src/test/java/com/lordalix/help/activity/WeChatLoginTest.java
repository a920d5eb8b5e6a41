/*
 * Drives a WeChat sign-in through the login screen and then makes the new user accept a task and
 * bind a phone in the dialog that asks for it. The sign-in's account comes from the
 * "umeng.account" system property. The test reads the replacement server's store through the
 * inherited server field, first to pick a task and then to check the bound phone. The property is
 * cleared after each test so later tests see no WeChat account.
 */
package com.lordalix.help.activity;

import android.app.Dialog;
import android.content.Intent;

import com.lordalix.help.R;
import com.lordalix.help.dialog.BoundPhoneDialog;
import com.lordalix.help.user.UserSession;
import com.mivovel.content.SharedPreferences;
import com.mivovel.view.UserEditorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import replacement.Store;

import static com.lordalix.help.AppServer.toast;
import static org.junit.Assert.assertEquals;

/**
 * Job 3: WeChat sign-in as the account Umeng names logs in; accepting a task then asks for a
 * phone, which the dialog binds with the code the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest extends AccountScreens {

    @After
    public void signOutOfWeChat() {
        // System properties are shared by the whole JVM, so the account set in the test is cleared
        // here or it would reach tests that run later.
        System.clearProperty("umeng.account");
    }

    @Test
    public void weChatSignInLogsInAndBindsPhoneWhenAsked() throws Exception {
        // The value is comma separated; the test later expects its first field as the stored
        // openId and its second as the session's user name.
        System.setProperty("umeng.account", "wx-openid-7,微信小张,男,重庆,永川");
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.login_wx).performClick();
        // The login screen finishing marks the end of sign-in, so the session and preferences are
        // read only after this wait.
        waitFor(finishing(login));
        assertEquals("微信小张", UserSession.getInstance().getUserName());
        assertEquals("wx-openid-7", new SharedPreferences().readData("openId", ""));

        // The store's first task; its id goes to the details screen as the "taskId" extra.
        Store.Task task = server.server.getStore().tasks.get(0);
        Intent details = new Intent(RuntimeEnvironment.getApplication(), DetailsHomeActivity.class);
        DetailsHomeActivity screen = open(DetailsHomeActivity.class, details.putExtra("taskId", task.id));
        screen.findViewById(R.id.order_btn).performClick();
        // Accepting with no phone on the account is expected to show the bind dialog; the test
        // waits until the latest dialog is of that type before using it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof BoundPhoneDialog;
            }
        });
        final Dialog bound = ShadowDialog.getLatestDialog();
        ((UserEditorView) bound.findViewById(R.id.input_phone)).getEditText().setText("13900000077");
        // The code is requested before code("bound", phone) reads it back, so the server has one
        // to give for this phone.
        bound.findViewById(R.id.get_verif).performClick();
        ((UserEditorView) bound.findViewById(R.id.input_verif)).getEditText().setText(code("bound", "13900000077"));
        bound.findViewById(R.id.sure).performClick();
        // The dialog closing is the sign the bind finished; only then are the toast and the store
        // checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bound.isShowing();
            }
        });
        assertEquals(screen.getString(R.string.bound_succ), toast());
        // The phone is checked in the server's store, for the signed-in user's id, not on screen.
        Store.User user = server.server.getStore().user(UserSession.getInstance().getUserId());
        assertEquals("13900000077", user.phone);
    }
}
