// Stand-in for Rong IM's io.rong.push.notification.PushNotificationMessage (Rong push): what a
// push notice says, read from the extras of the broadcast PushMessageReceiver gets.
package io.rong.push.notification;

import android.content.Intent;

public class PushNotificationMessage {
    private final String targetId;
    private final String senderName;
    private final String pushContent;

    PushNotificationMessage(Intent intent) {
        targetId = intent.getStringExtra("targetId");
        senderName = intent.getStringExtra("senderName");
        pushContent = intent.getStringExtra("pushContent");
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushContent() {
        return pushContent;
    }
}
