package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import cn.jpush.android.api.JPushInterface;

/**
 * The connection to the push server: logs in, then asks for the messages of the alias every
 * "jpush.poll.interval" ms (System property, default 1000) and hands each packet to PushService
 * with the service's own action and extra names. Tells the service's handler when it is connected,
 * answers a heartbeat, and when it is down.
 */
final class ConnectionWorker implements Runnable {
    static final int CONNECTED = 1007;
    static final int DISCONNECTED = 1008;
    static final int CONNECT_FAILED = 1009;
    static final int HEARTBEAT_RESPONSE = 1010;

    /** The connection's id, 0 while there is none (-1 while a failed try ends). */
    static final AtomicLong connection = new AtomicLong();
    /** Set while a request is on the connection. */
    static final AtomicBoolean busy = new AtomicBoolean();

    private final Context context;
    private final Handler handler;
    private volatile boolean stopped;

    ConnectionWorker(Context context, Handler handler, boolean restart) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        long session = PushProtocol.InitPush(context);
        // a try that can't reach the server (no session) ends below as a drop does, on connection -1
        long conn = session == 0 ? -1L : session;
        connection.set(conn);
        handler.obtainMessage(session == 0 ? CONNECT_FAILED : CONNECTED, -1, 0, conn).sendToTarget();
        long interval = Long.getLong("jpush.poll.interval", 1000L);
        while (!stopped && session != 0) {
            List<byte[]> packets;
            busy.set(true);
            try {
                packets = PushProtocol.RecvPush(conn, JPushInterface.getAlias(context));
            } catch (IOException e) {
                break;
            } finally {
                busy.set(false);
            }
            if (PushProtocol.takeHeartbeat()) {
                handler.obtainMessage(HEARTBEAT_RESPONSE, conn).sendToTarget();
            }
            for (byte[] packet : packets) {
                Intent intent = new Intent(context, PushService.class).setAction(PushService.strings[23]);
                context.startService(intent.putExtra(PushService.strings[52], packet));
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                stopped = true;
                break;
            }
        }
        if (stopped) {
            connection.compareAndSet(conn, 0L);
        }
        handler.obtainMessage(DISCONNECTED, conn).sendToTarget();
        // a drop the service did not ask for: it sees the lost connection (and retries), then it is gone
        handler.post(new Runnable() {
            @Override
            public void run() {
                connection.compareAndSet(conn, 0L);
            }
        });
    }

    void stop() {
        stopped = true;
    }
}
