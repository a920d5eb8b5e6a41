package com.lordalix.help.activity;

import com.lordalix.help.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.lordalix.help.AppServer.toast;
import static org.junit.Assert.assertEquals;

/**
 * The login screen's two screens that send a code: job 4, a new phone registers with the code the
 * server sent, then logs in; job 5, a forgotten password is reset with a code and the new one
 * logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeScreensTest extends AccountScreens {

    @Test
    public void newPhoneRegistersWithIssuedCodeThenLogsIn() throws Exception {
        RegisterActivity register = fromLogin(R.id.register, RegisterActivity.class);
        submitWithCode(register, "register", "13900000009", "abc123", R.id.register);
        waitFor(finishing(register));
        assertEquals(register.getString(R.string.register_successful), toast());

        logIn(login, "13900000009", "abc123");
    }

    @Test
    public void passwordResetWithIssuedCodeThenNewOneLogsIn() throws Exception {
        RetrieveLoginPwdActivity retrieve = fromLogin(R.id.forget_login_pwd, RetrieveLoginPwdActivity.class);
        submitWithCode(retrieve, "retrieve", "13800000003", "newpass1", R.id.sure);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast().startsWith("密码已重置");
            }
        });

        logIn(login, "13800000003", "newpass1");
    }
}
