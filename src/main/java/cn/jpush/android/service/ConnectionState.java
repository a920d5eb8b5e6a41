package cn.jpush.android.service;

/**
 * The push connection's state: a connected, b disconnected.
 */
public enum ConnectionState {
    a, b
}
