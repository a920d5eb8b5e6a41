/*
 * A logged-in user opens the settings, taps the change-password entry, and fills in the old
 * password once and the new one twice. The test then expects the change screen to finish, the
 * success screen to follow, and the store to hold the new password's MD5.
 */
package com.lordalix.help.activity;

import android.content.Intent;

import com.lordalix.help.R;
import com.mivovel.xutils.common.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import replacement.Store;

import static org.junit.Assert.assertEquals;

/** Job 6: a logged-in user changes the login password from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest extends AccountScreens {

    @Test
    public void loggedInUserChangesPassword() throws Exception {
        // The session is set up directly through the server, without the login screen.
        Store.User user = server.logIn("13800000004");
        SetActivity set = open(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        set.findViewById(R.id.change_account_pwd).performClick();
        final ChangePwdActivity change = openNext(ChangePwdActivity.class);
        // Typing only starts once the screen's main view is shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return change.findViewById(R.id.main).isShown();
            }
        });

        // 123456 is the seeded users' password, which logIn used too.
        type(change, R.id.change_password, "123456");
        type(change, R.id.set_new_password, "qwe789");
        type(change, R.id.confirm_new_pwd, "qwe789");
        change.findViewById(R.id.change_pwd_complete).performClick();
        waitFor(finishing(change));
        openNext(ChangePwdSuccActivity.class);
        // user is the store's own record, so the password the server saved shows on it.
        assertEquals(MD5.md5("qwe789"), user.password);
    }
}
