/*
 * Cancels shown notifications using ids read one at a time from LocalStore, with the count that
 * LocalStore reports.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.dispatch.LocalStore;

/**
 * Removes the notifications the SDK showed, whose ids LocalStore keeps.
 */
public final class NotificationHelper {

    public static void cancel(Context context, int id) {
        JPushInterface.clearNotificationById(context, id);
    }

    public static void clearAll(Context context) {
        removeOldest(context, LocalStore.readCount());
    }

    /**
     * Reads one id per loop and skips 0; a count of zero or less cancels nothing.
     */
    public static void removeOldest(Context context, int count) {
        for (int i = 0; i < count; i++) {
            int id = LocalStore.readInt();
            if (id != 0) {
                cancel(context, id);
            }
        }
    }
}
