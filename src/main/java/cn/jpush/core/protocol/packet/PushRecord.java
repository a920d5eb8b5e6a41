package cn.jpush.core.protocol.packet;

/**
 * A request sent on the push connection, waiting for its answer.
 */
public class PushRecord {
    public final long sequence;
    public final String content;

    public PushRecord(long sequence, String content) {
        this.sequence = sequence;
        this.content = content;
    }

    @Override
    public String toString() {
        return sequence + ":" + content;
    }
}
