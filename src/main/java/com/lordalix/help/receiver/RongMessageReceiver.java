/*
 * Receives the Rong push library's notification-arrived and notification-clicked callbacks; both
 * only write the same debug log line and return false, doing nothing else with the message.
 */
package com.lordalix.help.receiver;

import android.content.Context;

import com.mivovel.utils.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongMessageReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        Log.d("---message");
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        Log.d("---message");
        return false;
    }

}
