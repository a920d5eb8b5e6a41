/*
 * Turns what PushReceiver hears (network changes, unlock, package changes) into startService calls
 * on PushService, using action and extra names from PushService.strings. Every command ends in
 * start(), which makes the intent explicit.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.dispatch.Reporter;

/**
 * What PushReceiver asks of the service: commands by the service's own action names.
 */
final class ServiceHelper {

    static boolean isPushStopped(Context context) {
        return ServiceState.isStopped(context);
    }

    static void onNetworkConnected(Context context) {
        sendNetwork(context, ConnectionState.a);
    }

    static void onNetworkDisconnected(Context context) {
        sendNetwork(context, ConnectionState.b);
    }

    private static void sendNetwork(Context context, ConnectionState state) {
        // The extra carries the enum constant's name, "a" for connected or "b" for disconnected.
        start(context, new Intent(PushService.strings[37]).putExtra(PushService.strings[41], state.name()));
    }

    /** The user unlocked the device: a heartbeat. */
    static void onUserPresent(Context context) {
        start(context, new Intent(PushService.strings[56]).putExtra(PushService.strings[29], 0));
    }

    static void onPackageChanged(Context context, String packageName) {
        // Package changes don't start the service; they start a cache sync thread keyed by the
        // package name.
        Reporter.startSyncThread(context, packageName);
    }

    static void startDelayed(final Context context, int delayMillis) {
        // Runs on the main looper after delayMillis; the intent has no action.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                start(context, new Intent());
            }
        }, delayMillis);
    }

    static void start(Context context, Intent intent) {
        // Setting the class makes the intent explicit and keeps any action the caller set.
        intent.setClass(context, PushService.class);
        context.startService(intent);
    }
}
