package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.PushCore;
import cn.jpush.android.dispatch.PrefsWriter;

/**
 * Whether the service was started, and whether the app stopped push.
 */
final class ServiceState {
    private static final String STARTED = "service_started";

    static boolean isStopped(Context context) {
        return PushCore.isStopped(context);
    }

    static void setStarted(Context context, boolean started) {
        PrefsWriter.putBoolean(context, STARTED, started);
    }
}
