/*
 * Builds one JSON object of device facts and passes it to JsonCache.uploadSingle, at most once per
 * process.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the device (model, system, network type) once a process.
 */
public final class DeviceInfoReporter {
    private static boolean reported;

    public static synchronized void report(Context context) {
        if (reported) {
            return;
        }
        // Set before the work and under the lock, so concurrent calls report only once and a JSON
        // failure is not retried.
        reported = true;
        try {
            JSONObject info = new JSONObject();
            info.put("type", "device_info");
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("network_type", AppUtils.getNetworkType(context));
            info.put("sdk_version", AppUtils.getSdkVersion());
            JsonCache.uploadSingle(context, info);
        } catch (JSONException e) {
            Logger.error();
        }
    }
}
