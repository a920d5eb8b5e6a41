package cn.jpush.android.data;

import java.io.Serializable;

/**
 * A message the push server sent.
 */
public class PushMessage implements Serializable {
    public String messageId;
    /** Set once what the message needs (a download) is on the device. */
    public boolean ready;

    public boolean isReady() {
        return ready;
    }
}
