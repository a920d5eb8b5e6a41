/*
 * Opens TaskClockOpenActivity when a "task_clock" broadcast arrives by wrapping an explicit intent
 * in a PendingIntent (request code 0, no flags) and sending it at once; a cancelled PendingIntent
 * is only printed.
 */
package com.lordalix.help.notify;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordalix.help.activity.TaskClockOpenActivity;

public class TaskClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断是否是自定义的广播
        if (intent.getAction().equals("task_clock")) {
            Intent cIntent = new Intent(context, TaskClockOpenActivity.class);
            // 获取PendingIntent
            PendingIntent pi = PendingIntent.getActivity(context, 0, cIntent, 0);
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }
}
