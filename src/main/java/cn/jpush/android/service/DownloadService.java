package cn.jpush.android.service;

import android.content.Context;

/**
 * Downloads of rich push content. This part of the SDK receives no rich push, so none is pending.
 */
final class DownloadService {

    static boolean hasPendingDownloads() {
        return false;
    }

    static void resumeDownloads(Context context) {
    }
}
