/*
 * Thin wrappers over android.util.Log under one tag that print nothing unless x.isDebug() is true.
 */
package com.mivovel.xutils.common.util;

import android.util.Log;

import com.mivovel.xutils.x;

/** 日志，只在 x.isDebug() 时打印 */
public final class LogUtil {

    private static final String TAG = "xutils";

    private LogUtil() {
    }

    public static void d(String content) {
        // String.valueOf turns a null message into the text null rather than passing null to Log.
        if (x.isDebug()) Log.d(TAG, String.valueOf(content));
    }

    public static void d(String content, Throwable tr) {
        if (x.isDebug()) Log.d(TAG, String.valueOf(content), tr);
    }

    public static void e(String content, Throwable tr) {
        if (x.isDebug()) Log.e(TAG, String.valueOf(content), tr);
    }
}
