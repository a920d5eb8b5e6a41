/*
 * Routes message codes on the main thread to PushService: its own timer codes and the connection
 * codes ConnectionWorker posts from its thread. Connection messages carry the connection id as a
 * boxed Long in obj; codes it doesn't know are dropped.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * PushService's messages on the main thread: its own timers and the connection's news.
 */
final class ServiceHandler extends Handler {
    private final PushService service;

    ServiceHandler(PushService service) {
        // Bound to the main looper, so every handler below runs on the main thread whichever
        // thread posted the message.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1003:
                // not ready: no app key or no permission
                service.stopSelf();
                break;
            case 1004:
            case 1006:
                // 1004 and 1006 both send a heartbeat with true; 1005, sent by PeriodicTask while
                // the service is active, sends it with false.
                PushService.sendHeartbeat(service, true);
                break;
            case 1005:
                PushService.sendHeartbeat(service, false);
                break;
            case 1011:
                // Sent by PeriodicTask when the service is not active.
                service.reconnect();
                break;
            case 1022:
                PushService.handleHeartbeatTimeout(service);
                break;
            case ConnectionWorker.CONNECTED:
                // obj must be a Long, as ConnectionWorker posts it; any other object throws
                // ClassCastException here.
                PushService.handleConnected(service, (Long) msg.obj);
                break;
            case ConnectionWorker.CONNECT_FAILED:
                // arg1 is -1 in the messages ConnectionWorker posts.
                PushService.handleConnectFailed(service, (Long) msg.obj, msg.arg1);
                break;
            case ConnectionWorker.DISCONNECTED:
                PushService.handleDisconnected(service, (Long) msg.obj);
                break;
            case ConnectionWorker.HEARTBEAT_RESPONSE:
                PushService.handleHeartbeatResponse(service, (Long) msg.obj);
                break;
            default:
                break;
        }
    }
}
