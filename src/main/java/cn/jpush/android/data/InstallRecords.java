package cn.jpush.android.data;

import android.content.Context;

import cn.jpush.android.cache.PrefsHelper;

/**
 * Packages a push message asked to install, by package name: the message's record.
 */
public final class InstallRecords {

    public static String find(Context context, String packageName) {
        return PrefsHelper.get(context, InstallRecords.class.getName() + packageName, (String) null);
    }
}
