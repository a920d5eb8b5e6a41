/*
 * Gives the app its entry points: starting the push service, timing how long each activity is
 * shown, and storing an alias. Page times add up per activity class in a private preferences file.
 * onResume records the class and the start time, and the matching onPause adds the elapsed time to
 * that class's total. The broadcast action and extra names are the keys that intents to and from
 * the app use.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 推送SDK的对外接口: 初始化, 页面统计, 别名
 */
public class JPushInterface {
    /**
     * Name of the preferences file that holds page totals (under "page_" plus the class name) and
     * the alias.
     */
    private static final String PREFS_NAME = "cn.jpush.android.api";

    /** 广播: 注册成功, 带注册 ID */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** 广播: 收到自定义消息 */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** 广播: 收到通知 */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** 广播: 用户点击打开了通知 */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** 广播: 富媒体推送回调 */
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    /** 广播: 推送服务交给 SDK 的接收器的消息 */
    public static final String ACTION_NOTIFICATION_RECEIVED_PROXY = "cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY";
    /** 广播: 与推送服务器的连接变化 */
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    /** 附加字段: 注册 ID */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** 附加字段: 自定义消息内容 */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** 附加字段: 通知 ID */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** 附加字段: 通知标题 */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** 附加字段: 通知内容 */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** 附加字段: 附加信息 (JSON) */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** 附加字段: 消息 ID */
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    /** 附加字段: 是否已连接 */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** 当前显示的页面和它显示的时间, 用于页面统计 */
    private static String currentPage;
    /**
     * Milliseconds at the last onResume; it is only meaningful while currentPage is set.
     */
    private static long resumeTime;

    /**
     * 初始化推送: 启动推送服务
     */
    public static void init(Context context) {
        Intent intent = new Intent();
        // The service is named by class string, so this needs no compile-time reference to it.
        intent.setClassName(context, "cn.jpush.android.service.PushService");
        try {
            // Failures to start the service are printed and swallowed, so init never throws.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面显示时调用
     */
    public static void onResume(Context context) {
        // A later onResume overwrites the earlier page without counting its time.
        currentPage = context.getClass().getName();
        resumeTime = System.currentTimeMillis();
    }

    /**
     * 页面隐藏时调用, 记下页面停留的时间
     */
    public static void onPause(Context context) {
        // Time counts only when the paused activity's class is the one last resumed; any other
        // pause is ignored.
        if (currentPage != null && currentPage.equals(context.getClass().getName())) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Adds this visit to the stored total, e.g. stored 4000 ms, resumed at 10,000 and
            // paused at 12,500 gives 6500.
            long total = prefs.getLong("page_" + currentPage, 0) + (System.currentTimeMillis() - resumeTime);
            prefs.edit().putLong("page_" + currentPage, total).apply();
            // Cleared so that a second onPause without an onResume adds nothing.
            currentPage = null;
        }
    }

    /**
     * 设置别名, 推送服务连接时以它注册. 保存后回调 0.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and reports success, which sets the callback code: 0 when
        // saved, -1 when not. Tags are always null.
        boolean saved = prefs.edit().putString("alias", alias).commit();
        if (callback != null) {
            callback.gotResult(saved ? 0 : -1, alias, null);
        }
    }

    /**
     * 已设置的别名, 没有时为 null
     */
    public static String getAlias(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("alias", null);
    }

    /**
     * 清除指定 ID 的通知
     */
    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels in this app's notification manager; an id with no showing notification has no
        // effect.
        manager.cancel(notificationId);
    }
}
