package com.lordalix.help.activity;

import android.app.Activity;
import android.content.Intent;

import com.lordalix.help.AppServer;
import com.lordalix.help.R;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import com.mivovel.view.UserEditorView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account screens' tests share: the replacement server, the screens a test opened
 * (closed after it), the next screen the app starts, typing, the app's toast, and the codes the
 * server issued (its log shows them, as an SMS would).
 */
public abstract class AccountScreens {
    protected AppServer server;
    /** The login screen fromLogin opened. */
    protected LoginActivity login;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.stop();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Opens the screen the app started last, checking it is of that type. */
    protected <T extends Activity> T openNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && type.getName().equals(next.getComponent().getClassName()));
        return open(type, next);
    }

    protected static void type(Activity screen, int editorId, String text) {
        ((UserEditorView) screen.findViewById(editorId)).getEditText().setText(text);
    }

    /** Waits for the code the server issues for purpose and phone. */
    protected String code(final String purpose, final String phone) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.server.getStore().codes.containsKey(purpose + ":" + phone);
            }
        });
        return server.server.getStore().codes.get(purpose + ":" + phone);
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        assertTrue(AppServer.until(done));
    }

    /** Opens the login screen, taps the view of that id and opens the screen it starts. */
    protected <T extends Activity> T fromLogin(int viewId, Class<T> type) {
        login = open(LoginActivity.class, null);
        login.findViewById(viewId).performClick();
        return openNext(type);
    }

    /**
     * On a screen with a code button: types the phone, asks for a code, types the one sent for
     * purpose and the password, and taps the button of that id.
     */
    protected void submitWithCode(Activity screen, String purpose, String phone, String password, int buttonId)
            throws Exception {
        type(screen, R.id.account, phone);
        screen.findViewById(R.id.get_verif).performClick();
        type(screen, R.id.verif, code(purpose, phone));
        type(screen, R.id.password, password);
        screen.findViewById(buttonId).performClick();
    }

    /** Logs in on the login screen and waits for the session. */
    protected static void logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.account, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitForLogin(phone);
    }

    /** Waits until the session is of a logged-in user with that phone. */
    protected static void waitForLogin(final String phone) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().isLoggedIn()
                        && phone.equals(UserSession.getInstance().getUserPhone());
            }
        });
    }

    protected static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }
}
