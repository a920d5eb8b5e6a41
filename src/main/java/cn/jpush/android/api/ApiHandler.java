package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.dispatch.ConnectionManager;
import cn.jpush.android.service.ConnectionState;
import cn.jpush.android.service.PushService;

/**
 * Runs an API call the app sent to the service: tells the app the connection state again.
 */
public final class ApiHandler {
    private static final ApiHandler instance = new ApiHandler();

    public static ApiHandler getInstance() {
        return instance;
    }

    public void invoke(Context context) {
        ConnectionManager.notifyState(context, PushService.isActive() ? ConnectionState.a : ConnectionState.b);
    }
}
