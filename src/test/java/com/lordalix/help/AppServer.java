package com.lordalix.help;

import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import com.mivovel.FUtils;
import com.mivovel.xutils.common.util.XIOUtil;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;
import replacement.Seed;
import replacement.Store;

/**
 * The replacement server for a test, on a free port, with the proxy settings pointing the app's
 * fixed addresses at it; and a wait that lets the main looper and the network run.
 */
public class AppServer {
    public final ReplacementServer server = new ReplacementServer();

    public AppServer() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    /** Stops the server and releases the framework, so the next test's application starts it anew. */
    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        FUtils.release();
    }

    /**
     * Logs the seeded user of that phone in (password 123456) as LoginActivity does on the
     * server's answer: the session parsed and saved. Returns the user.
     */
    public Store.User logIn(String phone) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/help/user/userLogin").openConnection();
        connection.setDoOutput(true);
        String body = "userPhone=" + phone + "&userPassword=" + Seed.PASSWORD_MD5;
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        UserSession.parseLoginJson(new String(XIOUtil.readBytes(connection.getInputStream()), StandardCharsets.UTF_8));
        SessionManager.getInstance().saveLogin(phone, Seed.PASSWORD_MD5);
        return server.getStore().userByPhone(phone);
    }

    /** Runs the main looper (100 ms of its clock per step) for up to ten seconds, until done. */
    public static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (done.call()) return true;
            Thread.sleep(50);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
        return done.call();
    }
}
