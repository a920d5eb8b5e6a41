/*
 * Declares the settings operations a Binder subclass must supply: typed reads that take a key and
 * a fallback, typed writes by key, and a few reads keyed by an int id or by nothing. Every method
 * may throw RemoteException, so each caller of a bound instance has to handle it.
 */
package cn.jpush.android;

import android.os.Binder;
import android.os.RemoteException;

/**
 * The settings PushService shares through its binder (onBind); RemoteServiceHolder.service holds
 * the bound one.
 */
public abstract class PrefsBase extends Binder {

    public abstract void reportMixed(int x, long t, boolean z, float y, double u, String trace) throws RemoteException;

    public abstract int readInt() throws RemoteException;

    /**
     * Keyed reads pair with the writes below by type: boolean with writeBoolean, int with
     * writeInt, long with writeLong and String with writeString.
     */
    public abstract boolean readBoolWithDefault(String key, boolean defaultValue) throws RemoteException;

    public abstract int readCount() throws RemoteException;

    public abstract boolean isServiceRunning() throws RemoteException;

    public abstract int readIntWithDefault(String key, int defaultValue) throws RemoteException;

    public abstract long readLongWithDefault(String key, long defaultValue) throws RemoteException;

    public abstract String readStringWithDefault(String key, String defaultValue) throws RemoteException;

    public abstract boolean readFlag(int id) throws RemoteException;

    public abstract void writeInt(String key, int value) throws RemoteException;

    public abstract void writeLong(String key, long value) throws RemoteException;

    public abstract void writeString(String key, String value) throws RemoteException;

    public abstract void writeBoolean(String key, boolean value) throws RemoteException;

    public abstract boolean readOtherFlag(int id) throws RemoteException;
}
