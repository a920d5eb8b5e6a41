package cn.jpush.android.dispatch;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.ConnectionState;

/**
 * The connection's sequence numbers and its state as the app hears it.
 */
public final class ConnectionManager {
    private static final AtomicInteger sequence = new AtomicInteger();
    /** Set while the app keeps the connection down. */
    public static volatile boolean suspended;

    public static boolean isSuspended() {
        return suspended;
    }

    public static short nextSequence() {
        return (short) sequence.incrementAndGet();
    }

    /** Tells the app's receivers of the state: a connected, b disconnected. */
    public static void notifyState(Context context, ConnectionState state) {
        Intent intent = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE);
        intent.putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, state == ConnectionState.a);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
