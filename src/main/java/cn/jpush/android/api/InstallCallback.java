package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.cache.PrefsHelper;

/**
 * Notes that a package a push message asked for was installed.
 */
public final class InstallCallback {

    public static void onInstalled(Context context, String value) {
        PrefsHelper.put(context, InstallCallback.class.getName(), value);
    }
}
