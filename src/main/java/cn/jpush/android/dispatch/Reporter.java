package cn.jpush.android.dispatch;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.PushCore;
import cn.jpush.android.cache.CacheSyncThread;
import cn.jpush.android.cache.JsonCache;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.cache.StatsReporter;
import cn.jpush.android.service.PushProtocol;

/**
 * The SDK's reports: message receipts (to the push server on the connection, and counted in the
 * stats), uploads of single items, the status report and the cache sync.
 */
public final class Reporter {

    public static void report(Context context, JSONObject item) {
        if (item != null) {
            JsonCache.uploadSingle(context, item);
        }
    }

    /** Reports what became of a message: code 1000 handed to the app, others as the callers name. */
    public static void reportError(String messageId, int code, Context context) {
        StatsReporter.recordEvent(context, code, 0, 0);
        PushProtocol.report(messageId, code);
    }

    public static void reportStatus(Context context, boolean connected, String key, boolean requested, boolean forced) {
        PushCore.setReportTime(context, System.currentTimeMillis());
        try {
            JSONObject status = new JSONObject();
            status.put("type", "status");
            status.put("connected", connected);
            status.put("key", key);
            status.put("requested", requested);
            status.put("forced", forced);
            report(context, status);
        } catch (JSONException e) {
            Logger.error();
        }
    }

    public static void startSyncThread(Context context, String key) {
        new CacheSyncThread(context, key).start();
    }
}
