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
            result = 0;
        } catch (final NullPointerException e2) {
            // Remote service not bound: use local storage
            Logger.debug();
            result = LocalStore.readInt();
        }

        return result;
    }

    public static boolean readBool(int port) {
        boolean result;
        try {
            result = RemoteServiceHolder.service.readFlag(port);
        } catch (final RemoteException e1) {
            Logger.error();
            e1.printStackTrace();
            result = false;
        } catch (final NullPointerException e2) {
            // Remote service not bound: use local storage
            Logger.debug();
            result = LocalStore.readFlag(port);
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

    public static boolean readFlag(int port) {
        boolean result;
        try {
            result = RemoteServiceHolder.service.readOtherFlag(port);
        } catch (final RemoteException e1) {
            Logger.error();
            e1.printStackTrace();
            result = false;
        } catch (final NullPointerException e2) {
            // Remote service not bound: use local storage
            Logger.debug();
            result = LocalStore.readOtherFlag(port);
        }

        return result;
    }

}
