package cn.jpush.android.dispatch;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.PushAction;

/**
 * Turns a message the service received into what the app's receivers get: the
 * NOTIFICATION_RECEIVED broadcast with the notification's id, title, text and extras; and what
 * tapping the notice sends, NOTIFICATION_OPENED with the same extras.
 */
public final class ActionDispatcher {

    /**
     * The message is {"msg_id":..,"content":..}, its content the sender's JSON
     * {"title":..,"alert":..,"extras":..}, without a title the app's label. Null for a message that is
     * not in this form.
     */
    public static PushAction buildAction(Context context, String message, String content, String extra, String appId) {
        try {
            JSONObject json = new JSONObject(message);
            JSONObject body = new JSONObject(json.getString("content"));
            PushAction action = new PushAction();
            action.messageId = json.getString("msg_id");
            action.notificationId = (int) json.getLong("msg_id");
            action.title = body.optString("title",
                    context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            action.alert = body.getString("alert");
            action.extras = body.optString("extras", null);
            action.appId = context.getPackageName();
            return action;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void dispatchAction(Context context, PushAction action) {
        Reporter.reportError(action.messageId, 1000, context);
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MSG_ID, action.messageId);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, action.notificationId);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, action.title);
        intent.putExtra(JPushInterface.EXTRA_ALERT, action.alert);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, action.extras);
        intent.addCategory(action.appId);
        intent.setPackage(action.appId);
        context.sendBroadcast(intent);
    }

    /** The content intent of the notice shown for a message: NOTIFICATION_OPENED with the notice's extras. */
    public static PendingIntent openedIntent(Context context, Bundle extras) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtras(extras);
        return PendingIntent.getBroadcast(context, extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID),
                intent.setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
