/*
 * Sends the user-installed package names as one "app_list" JSON object through
 * JsonCache.uploadSingle and records the time for PushCore's daily check.
 */
package cn.jpush.android.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.PushCore;

/**
 * Uploads the installed packages once a day.
 */
public final class InfoUploader {

    public static void upload(Context context) {
        // Stamped before anything is built, so isUploadDue stays false for the next day even if
        // this upload fails.
        PushCore.setUploadTime(context, System.currentTimeMillis());
        JSONArray packages = new JSONArray();
        // true keeps only non-system packages.
        for (CacheEntry entry : EntryStore.getEntries(context, true)) {
            packages.put(entry.key);
        }
        try {
            JSONObject info = new JSONObject();
            info.put("type", "app_list");
            info.put("data", packages);
            JsonCache.uploadSingle(context, info);
        } catch (JSONException e) {
            Logger.error();
        }
    }
}
