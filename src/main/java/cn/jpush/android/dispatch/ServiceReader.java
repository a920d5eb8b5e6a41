/*
 * Reads keyless state values from the remote service in RemoteServiceHolder and uses LocalStore
 * instead when the call throws NullPointerException. On a RemoteException it prints the stack
 * trace and returns 0 or false rather than a local value.
 */
package cn.jpush.android.dispatch;

import android.os.RemoteException;

import cn.jpush.android.RemoteServiceHolder;
import cn.jpush.android.cache.Logger;

public final class ServiceReader {

    public static int readInt() {
        int result;
        try {
            result = RemoteServiceHolder.service.readInt();
        } catch (final RemoteException e1) {
            Logger.error();
            e1.printStackTrace();
            // This zero cannot be told apart from a real zero returned by the service.
            result = 0;
        } catch (final NullPointerException e2) {
            // Remote service not bound: use local storage
            Logger.debug();
            result = LocalStore.readInt();
        }

        return result;
    }

    /**
     * Backed by the service's readFlag and LocalStore.readFlag, while readFlag below uses
     * readOtherFlag on both paths, so the same id reaches two separate lookups.
     */
    public static boolean readBool(int id) {
        boolean result;
        try {
            result = RemoteServiceHolder.service.readFlag(id);
        } catch (final RemoteException e1) {
            Logger.error();
            e1.printStackTrace();
            // false is the failure result for both flag readers.
            result = false;
        } catch (final NullPointerException e2) {
            // Remote service not bound: use local storage
            Logger.debug();
            result = LocalStore.readFlag(id);
        }

        return result;
    }

    public static int readCount() {
        int result;
        try {
            result = RemoteServiceHolder.service.readCount();
        } catch (final RemoteException e1) {
            Logger.error();
            e1.printStackTrace();
            result = 0;
        } catch (final NullPointerException e2) {
            // Remote service not bound: use local storage
            Logger.debug();
            result = LocalStore.readCount();
        }

        return result;
    }

    public static boolean readFlag(int id) {
        boolean result;
        try {
            result = RemoteServiceHolder.service.readOtherFlag(id);
        } catch (final RemoteException e1) {
            Logger.error();
            e1.printStackTrace();
            result = false;
        } catch (final NullPointerException e2) {
            // Remote service not bound: use local storage
            Logger.debug();
            result = LocalStore.readOtherFlag(id);
        }

        return result;
    }

}
