package com.lordalix.help;

import com.mivovel.FUtils;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import replacement.ReplacementServer;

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
