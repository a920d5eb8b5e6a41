package cn.jpush.android.dispatch;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import cn.jpush.android.service.PushProtocol;
import cn.jpush.proto.packet.request.JsonRequest;

/**
 * Sends the app's requests (tags, alias) on the push connection, keeping each with its time left.
 */
public final class RequestSender {
    private static RequestSender instance;
    private final ArrayList<RetryState> pending = new ArrayList<RetryState>();

    public static synchronized RequestSender getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new RequestSender();
        }
        return instance;
    }

    public synchronized void send(JsonRequest request, int timeout) {
        pending.add(new RetryState(request, timeout));
        PushProtocol.send(request);
    }
}
