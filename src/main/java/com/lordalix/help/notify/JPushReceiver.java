/*
 * Handles the broadcasts the JPush push library sends to the app and turns incoming notifications
 * into the app's own notifications. onReceive branches on the intent action. Most actions are only
 * logged. A received notification is cleared by its id and rebuilt by showNotification. An opened
 * notification whose title contains "Income" launches AccountNoticeActivity with the alert text.
 * showNotification reads the alert as a marker word plus a JSON object; for an income message it
 * also copies the fields into the shared Account object.
 */
package com.lordalix.help.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.dispatch.ActionDispatcher;

import com.mivovel.utils.Log;
import com.lordalix.help.R;
import com.lordalix.help.activity.AccountNoticeActivity;
import com.lordalix.help.bean.Account;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The branches below read their values from these extras; a missing extra gives a null
        // string, or 0 for the notification id.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.i("=================================[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.i(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            Log.i(bundle.getString(JPushInterface.EXTRA_ALERT));
            Log.i("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // The notification the library posted is removed by its id before showNotification
            // posts the app-built one in its place.
            JPushInterface.clearNotificationById(context, notifactionId);
            showNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i("[MyReceiver] 用户点击打开了通知====================================================");
            // Only titles containing "Income" open a screen; other opened notifications are just
            // logged.
            if (bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE).contains("Income")) {
                Intent mIntent = new Intent(context, AccountNoticeActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
                // brings an existing AccountNoticeActivity in the task forward by closing the
                // activities above it.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
                // The raw alert text, marker word and JSON included, is passed on under the "data"
                // key.
                mIntent.putExtra("data", msg);
                context.startActivity(mIntent);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.i("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.i(connected + "====================" + intent.getAction());
        }
    }

    /**
     * Builds a notification with the default sound from the alert text of a received push. The
     * first marker found, in the order below, wins; replace strips every copy of it, and the rest
     * is parsed as JSON. For example,
     * "DelTaskPush{"task_id":"7","task_title":"a","content":"Expired"}" becomes an object whose
     * content "Expired" is the notification text. Every branch posts with id 1, so each new
     * notification replaces the previous one.
     */
    private void showNotification(Context context, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
        // Tapping the notification fires the intent the JPush dispatcher builds from the same
        // bundle.
        nBuilder.setContentIntent(ActionDispatcher.openedIntent(context, bundle));

        int icon = R.drawable.ic_log_image;
        String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
        try {
            // An alert without a known marker posts nothing; a null alert throws here and lands in
            // the catch.
            if (msg.contains("PayPushToUser")) {
                JSONObject jObject = new JSONObject(msg.replace("PayPushToUser", ""));
                // getString throws when a key is missing, so a payload lacking any of these keys
                // posts no notification; only task_money_type reaches the notification.
                String task_money_type = jObject.getString("task_money_type");
                String order_money = jObject.getString("order_money");
                String pay_time = jObject.getString("pay_time");
                String pay_type = jObject.getString("pay_type");
                nBuilder.setContentText(task_money_type).setSmallIcon(icon).setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                nBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationManager.notify(1, nBuilder.build());
                Log.i("发布======================================");
            } else if (msg.contains("HomeGetTaskInfoToUser")) {
                JSONObject jsonObject = new JSONObject(msg.replace("HomeGetTaskInfoToUser", ""));
                String user_id = jsonObject.getString("user_id");
                String task_id = jsonObject.getString("task_id");
                String task_title = jsonObject.getString("task_title");
                nBuilder.setContentText(task_title).setSmallIcon(icon).setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                nBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationManager.notify(1, nBuilder.build());
                Log.i("接单======================================");
            } else if (msg.contains("DelUserTaskPush")) {
                JSONObject jsonObject = new JSONObject(msg.replace("DelUserTaskPush", ""));
                String task_id = jsonObject.getString("task_id");
                String task_title = jsonObject.getString("task_title");
                String content = jsonObject.getString("content");
                nBuilder.setContentText(content).setSmallIcon(icon).setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                nBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationManager.notify(1, nBuilder.build());
            } else if (msg.contains("DelTaskPush")) {
                JSONObject jsonObject = new JSONObject(msg.replace("DelTaskPush", ""));
                String task_id = jsonObject.getString("task_id");
                String task_title = jsonObject.getString("task_title");
                String content = jsonObject.getString("content");
                nBuilder.setContentText(content).setSmallIcon(icon).setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                nBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationManager.notify(1, nBuilder.build());
                Log.i("过期删除======================================");
            } else if (msg.contains("ConfirmPayPush")) {
                JSONObject jsonObject = new JSONObject(msg.replace("ConfirmPayPush", ""));
                String order_id = jsonObject.getString("order_id");
                String task_id = jsonObject.getString("task_id");
                String task_title = jsonObject.getString("task_title");
                String content = jsonObject.getString("content");
                nBuilder.setContentText(content).setSmallIcon(icon).setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                nBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationManager.notify(1, nBuilder.build());

            } else if (msg.contains("Income")) {
                // Checked last, so an alert that also holds an earlier marker never reaches this
                // branch.
                JSONObject jsonObject = new JSONObject(msg.replace("Income", ""));
                String task_money_type = jsonObject.getString("task_money_type");
                String task_money = jsonObject.getString("task_money");
                // getLong accepts a JSON number or a numeric string; anything else throws and
                // skips both the notification and the account update.
                long income_time = jsonObject.getLong("income_time");
                String income_place = jsonObject.getString("income_place");
                String type = jsonObject.getString("type");
                // The text joins money type and type with a comma, e.g. "cash" and "task" give
                // "cash,task".
                nBuilder.setContentText(task_money_type + "," + type).setSmallIcon(icon).setContentTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                nBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationManager.notify(1, nBuilder.build());
                Log.i("确认支付======================================");
                // The parsed fields are written into the object Account.get() returns and then
                // handed to Account.initAccData, after the notification is posted.
                Account account = Account.get();
                account.setType(type);
                account.setTask_money_type(task_money_type);
                account.setTask_money(task_money);
                account.setIncome_time(income_time);
                account.setIncome_place(income_place);
                Account.initAccData(account);
            }
        } catch (Exception e) {
            // Parse errors and missing keys are only printed; the push is otherwise ignored.
            e.printStackTrace();
        }

    }
}
