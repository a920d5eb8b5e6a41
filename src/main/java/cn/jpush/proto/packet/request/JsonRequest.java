package cn.jpush.proto.packet.request;

import cn.jpush.core.protocol.packet.PushRecord;

/**
 * A JSON request of the app (tags, alias) for the push server.
 */
public class JsonRequest extends PushRecord {
    public final String appKey;

    public JsonRequest(long sequence, String appKey, String content) {
        super(sequence, content);
        this.appKey = appKey;
    }
}
