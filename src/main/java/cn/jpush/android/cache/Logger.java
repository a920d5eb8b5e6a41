package cn.jpush.android.cache;

import android.util.Log;

/**
 * The SDK's log. The calls without arguments mark a place whose message the SDK does not keep;
 * they log nothing.
 */
public final class Logger {

    public static void verbose() {
    }

    public static void debug() {
    }

    public static void info() {
    }

    public static void warn() {
    }

    public static void error() {
    }

    public static void exception() {
    }

    public static void failure() {
    }

    public static void warnException() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
