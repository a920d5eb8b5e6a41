/*
 * Keeps the app's scheduled-job settings in preferences through PrefsWriter: the period, its least
 * value and when the connection last came up. The shared instance holds no state of its own, so
 * every value lives only in preferences.
 */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.dispatch.PrefsWriter;
import cn.jpush.android.model.ScheduleConfig;

/**
 * The app's scheduled job: its period, its least period, and when the connection last came up.
 */
final class TaskScheduler {
    private static final String PERIOD = "schedule_period";
    private static final String MIN_PERIOD = "schedule_min_period";
    private static final String CONNECTED = "schedule_connected";
    private static TaskScheduler instance;

    static synchronized TaskScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    void onConnected(Context context) {
        // Wall-clock time in milliseconds.
        PrefsWriter.putLong(context, CONNECTED, System.currentTimeMillis());
    }

    void setConfig(Context context, ScheduleConfig config) {
        long min = PrefsWriter.getLong(context, MIN_PERIOD, 0);
        // Raises the period to the stored minimum: 500 with a minimum of 2000 stores 2000. A null
        // config stores 0, the same as cancel.
        PrefsWriter.putLong(context, PERIOD, config == null ? 0 : Math.max(config.periodMillis, min));
    }

    void setMinPeriod(Context context, long minPeriodMillis) {
        // Only applies to later setConfig calls; a period already stored is left as it is.
        PrefsWriter.putLong(context, MIN_PERIOD, minPeriodMillis);
    }

    void cancel(Context context) {
        PrefsWriter.putLong(context, PERIOD, 0);
    }
}
