/*
 * Writes and reads keyed preferences through the remote service held in RemoteServiceHolder, and
 * falls back to local PrefsHelper storage when that call throws NullPointerException. A
 * RemoteException is only logged: writes then store nothing, and reads return the caller's default
 * without trying local storage. The Context parameter is used only on the local path, which makes
 * the same PrefsHelper calls as FallbackPrefs.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.os.RemoteException;

import cn.jpush.android.RemoteServiceHolder;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.cache.PrefsHelper;

public final class PrefsWriter {

    public static void putInt(Context context, String key, int value) {
        // Any NullPointerException raised inside this try, not only one from a null service field,
        // sends the write to local storage.
        try {
            RemoteServiceHolder.service.writeInt(key, value);
        } catch (RemoteException e) {
            Logger.error();
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            PrefsHelper.put(context, key, value);
        }
    }

    public static void putLong(Context context, String key, long value) {
        try {
            RemoteServiceHolder.service.writeLong(key, value);
        } catch (RemoteException e) {
            Logger.error();
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            PrefsHelper.put(context, key, value);
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            RemoteServiceHolder.service.writeString(key, value);
        } catch (RemoteException e) {
            Logger.error();
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            PrefsHelper.put(context, key, value);
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            RemoteServiceHolder.service.writeBoolean(key, value);
        } catch (RemoteException e) {
            Logger.error();
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            PrefsHelper.put(context, key, value);
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        int value;
        try {
            // On a RemoteException the result is defaultValue, so a failed call looks the same as
            // a missing key; for example, getInt(ctx, k, 5) with a failing service returns 5.
            value = RemoteServiceHolder.service.readIntWithDefault(key, defaultValue);
        } catch (RemoteException e) {
            Logger.error();
            value = defaultValue;
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            // The local read gets the same default, so an absent key yields defaultValue on either
            // path.
            value = PrefsHelper.get(context, key, defaultValue);
        }
        return value;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        long value;
        try {
            value = RemoteServiceHolder.service.readLongWithDefault(key, defaultValue);
        } catch (RemoteException e) {
            Logger.error();
            value = defaultValue;
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            value = PrefsHelper.get(context, key, defaultValue);
        }
        return value;
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value;
        try {
            // defaultValue may be null; it is handed unchanged to the service or PrefsHelper, and
            // on a RemoteException it is returned as is.
            value = RemoteServiceHolder.service.readStringWithDefault(key, defaultValue);
        } catch (RemoteException e) {
            Logger.error();
            value = defaultValue;
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            value = PrefsHelper.get(context, key, defaultValue);
        }
        return value;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value;
        try {
            value = RemoteServiceHolder.service.readBoolWithDefault(key, defaultValue);
        } catch (RemoteException e) {
            Logger.error();
            value = defaultValue;
        } catch (NullPointerException ne) {
            // Remote service not bound: use local preferences
            Logger.debug();
            value = PrefsHelper.get(context, key, defaultValue);
        }
        return value;
    }

}
