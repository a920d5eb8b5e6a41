package cn.jpush.android.cache;

import android.content.Context;

import org.json.JSONArray;

/**
 * Adds the items to the upload cache and sends what the cache holds.
 */
public final class UploadTask implements Runnable {
    private final Context context;
    private final JSONArray array;

    public UploadTask(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public void run() {
        JsonCache.uploadCached(context, array);
    }
}
