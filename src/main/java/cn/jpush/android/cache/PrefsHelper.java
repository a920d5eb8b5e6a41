/*
 * Typed get and put helpers over a single private preferences file. Each overload is picked by the
 * type of the default value or of the value written. Every write commits synchronously.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences on this device.
 */
public final class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        // The file is named by this class's full name and shared by every caller of these helpers.
        return context.getSharedPreferences(PrefsHelper.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * The overload follows the default's type, which is why callers cast null to String. Reading a
     * key stored as another type throws ClassCastException.
     */
    public static int get(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, int value) {
        // commit blocks until written; its success result is ignored.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
