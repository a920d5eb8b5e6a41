/*
 * Checks that a restarted app restores the saved session and quietly logs in again. The logged-in
 * user's name is changed on the server only after the in-memory session is dropped, so seeing the
 * new name in UserSession proves the splash screen fetched fresh data. Logging out from the
 * settings screen then leaves both the credential look-up and the saved session empty.
 */
package com.lordalix.help.activity;

import android.content.Intent;

import com.lordalix.help.R;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import replacement.Seed;
import replacement.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Job 7: the next start restores the saved session and logs in quietly (the server's current data
 * arrives); log out in the settings clears the session.
 */
@RunWith(RobolectricTestRunner.class)
public class QuietLoginTaskTest extends AccountScreens {

    @Test
    public void nextStartLogsInQuietlyAndLogOutClearsSession() throws Exception {
        // Logging in here is what stores the session that the next start restores.
        final Store.User user = server.logIn("13800000001");
        // Drops only the in-memory session; the saved one stays, as after closing the app.
        UserSession.clear2(); // the app is closed
        // Changed after the session is dropped, so only a fresh fetch from the server can bring
        // this name.
        user.name = "小明明";

        open(SplashActivity.class, null);
        // waitFor comes from AccountScreens; it needs both the login state and the server's newest
        // name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().isLoggedIn()
                        && user.name.equals(UserSession.getInstance().getUserName());
            }
        });

        SetActivity set = open(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        set.findViewById(R.id.login_out).performClick();
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // After log-out, neither the phone with the seed password hash nor the saved session
        // yields a session.
        assertNull(SessionManager.getInstance().loadByCredentials("13800000001", Seed.PASSWORD_MD5));
        assertNull(SessionManager.getInstance().loadSavedSession());
    }
}
