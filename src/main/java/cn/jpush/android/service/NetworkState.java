package cn.jpush.android.service;

/**
 * Whether the last network change PushReceiver heard left the device connected.
 */
final class NetworkState {
    static boolean connected = true;
}
