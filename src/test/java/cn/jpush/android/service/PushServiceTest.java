package cn.jpush.android.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lordalix.help.AppServer;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.DESUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.ReportDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 32: the app's launch starts PushService, whose connection logs in to the push stand-in; a
 * message pushed to the logged-in user's alias reaches JPushReceiver through PushService,
 * PushReceiver and the dispatch classes; its receipt reaches the push server and the stats, which
 * the heartbeat's report reads. After the push server was down for 20 s the service logs in again
 * by itself (its retries come after 3, 6, 12 s, ...); a message without a title shows under the
 * app's label. With the server down for good on a mobile network it stops after five retries.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private AppServer server;
    private Application app;
    private NotificationManager notifications;
    private ServiceController<PushService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // APP's start asked for the push service; Android would create it and hand it the intent
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(PushService.class, start).create().startCommand(0, ++startId);
        // logged in, with the alias LoginActivity sets
        server.logIn("13800000001");
        String alias = DESUtil.decryption(UserSession.getInstance().getUserId()).replace("-", "");
        JPushInterface.setAlias(app, alias, null);
        assertTrue(deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PushService.isActive();
            }
        }));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void messageForTheAliasShowsItsNotification() throws Exception {
        String msgId = push("{\"title\":\"帮帮通知\",\"alert\":\"DelTaskPush{task_id:'t',task_title:'a',content:'任务已过期'}\"}");
        assertTrue(deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == 1;
            }
        }));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("帮帮通知", shadowOf(shown).getContentTitle().toString());
        assertEquals("任务已过期", shadowOf(shown).getContentText().toString());
        final String received = "/push/received?msg_id=" + msgId;
        assertTrue(deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                return get(received).contains("1000");
            }
        }));
        // the receipt is counted in the stats database; the heartbeat's report reads and clears it
        final ReportDatabase stats = ReportDatabase.getInstance(app);
        stats.open(false);
        assertEquals(1, stats.countRecords(false));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stats.open(false) && stats.countRecords(false) == 0;
            }
        }));
    }

    @Test
    public void malformedMessagesAreDropped() throws Exception {
        // a packet shorter than its header: PushService drops it
        service.withIntent(new Intent(app, PushService.class).setAction(PushService.strings[23])
                .putExtra(PushService.strings[52], new byte[10])).startCommand(0, ++startId);
        // a message that is not the sender's JSON: PushReceiver drops it
        push("not json");
        assertTrue(deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(JPushInterface.ACTION_NOTIFICATION_RECEIVED_PROXY) == 1;
            }
        }));
        deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
        assertEquals(0, count(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(PushService.isActive());
    }

    @Test
    public void afterTheServerWasDown20sItLogsInAgainAndAMessageWithoutTitleShows() throws Exception {
        int port = server.server.getPort();
        server.server.stop();
        deliverFor(20);
        assertFalse(PushService.isActive());
        server.server.start(port);
        assertTrue(deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PushService.isActive();
            }
        }));
        push("{\"alert\":\"DelTaskPush{task_id:'t',task_title:'a',content:'任务已过期'}\"}");
        assertTrue(deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == 1;
            }
        }));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(com.lordalix.help.R.string.app_name), shadowOf(shown).getContentTitle().toString());
        // tapped, it reaches JPushReceiver's opened case with that title, which opens nothing for this kind
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downForGoodOnAMobileNetworkItStopsAfterFiveRetries() throws Exception {
        server.server.stop();
        // the drop and five failed tries, 3 + 6 + 12 + 24 + 48 s apart (Robolectric's network is mobile)
        deliverFor(100);
        assertEquals(6, service.get().retryCount);
        assertFalse(service.get().handler.hasMessages(1011));
    }

    /** Lets that much looper time pass, as deliverUntil runs it. */
    private void deliverFor(int seconds) throws Exception {
        final long end = SystemClock.uptimeMillis() + seconds * 1000L;
        while (!deliverUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SystemClock.uptimeMillis() >= end;
            }
        })) ;
    }

    /** Runs the looper, handing PushService the intents started for it, as Android does. */
    private boolean deliverUntil(final Callable<Boolean> done) throws Exception {
        return AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Intent next;
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    service.withIntent(next).startCommand(0, ++startId);
                }
                return done.call();
            }
        });
    }

    private int count(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) count++;
        }
        return count;
    }

    /** The app server's push to the alias, through the push server's API; returns the msg_id. */
    private String push(String content) throws IOException {
        String alias = JPushInterface.getAlias(app);
        String reply = get("/push/send?alias=" + alias + "&content=" + URLEncoder.encode(content, "UTF-8"));
        return reply.replaceAll(".*\"msg_id\":(\\d+).*", "$1");
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.server.getPort()
                + path).openConnection();
        return new String(com.mivovel.xutils.common.util.XIOUtil.readBytes(connection.getInputStream()), "UTF-8");
    }
}
