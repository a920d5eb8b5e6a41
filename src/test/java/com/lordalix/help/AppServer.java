package com.lordalix.help;

import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mivovel.FUtils;
import com.mivovel.bean.BaseData;
import com.mivovel.xutils.common.util.XIOUtil;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import replacement.ReplacementServer;
import replacement.Seed;
import replacement.Store;

import static org.junit.Assert.assertTrue;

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

    /** Stops the chat and the server and releases the framework, so the next test's application starts it anew. */
    public void stop() {
        RongIM.getInstance().logout();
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
        UserSession.parseLoginJson(post("/help/user/userLogin", "userPhone=" + phone + "&userPassword=" + Seed.PASSWORD_MD5));
        SessionManager.getInstance().saveLogin(phone, Seed.PASSWORD_MD5);
        return server.getStore().userByPhone(phone);
    }

    /** Logs the user in and connects the chat as LoginActivity does. */
    public Store.User connect(String phone) throws Exception {
        final Store.User user = logIn(phone);
        APP.reconnect();
        assertTrue(until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.id.equals(RongIM.getInstance().getCurrentUserId());
            }
        }));
        return user;
    }

    /** The user sends a text to another through the chat service, as his own chat client does. */
    public void say(Store.User from, Store.User to, String text) throws IOException {
        send(from, to, "RC:TxtMsg", "{\"content\":\"" + text + "\"}");
    }

    /** Sends a chat message of that kind from one user to another, as their own chat client would. */
    public void send(Store.User from, Store.User to, String objectName, String content) throws IOException {
        post("/im/send", "token=" + from.token + "&targetId=" + URLEncoder.encode(to.id, "UTF-8")
                + "&objectName=" + objectName + "&content=" + URLEncoder.encode(content, "UTF-8"));
    }

    private String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path)
                .openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(XIOUtil.readBytes(connection.getInputStream()), StandardCharsets.UTF_8);
    }

    /** The message of the framework's shared toast, as the app showed it last. */
    public static String toast() {
        return ((TextView) BaseData.get().getToast().getContentView().findViewById(com.mivovel.R.id.message))
                .getText().toString();
    }

    /** The first view under root that shows text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of that type under root, or null. */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A finger on the list's row at that position (or a tab strip's tab), or on the view of that id in
     * it: down near its left edge, held for holdMillis (0 for a tap), then up, sent to the list as the
     * window sends it.
     */
    public static void touch(ViewGroup list, int position, int id, long holdMillis) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100)); // the list lays out its rows
        View row = list.getChildAt(position - (list instanceof AbsListView ? ((AbsListView) list).getFirstVisiblePosition() : 0));
        View target = id == View.NO_ID ? row : row.findViewById(id);
        float x = target.getWidth() / 8f, y = target.getHeight() / 2f;
        for (View view = target; view != list; view = (View) view.getParent()) {
            x += view.getLeft();
            y += view.getTop();
        }
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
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
