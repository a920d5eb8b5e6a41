package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 推送SDK的对外接口: 初始化, 页面统计, 别名
 */
public class JPushInterface {
    private static final String PREFS_NAME = "cn.jpush.android.api";

    /** 当前显示的页面和它显示的时间, 用于页面统计 */
    private static String currentPage;
    private static long resumeTime;

    /**
     * 初始化推送: 启动推送服务
     */
    public static void init(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "cn.jpush.android.service.PushService");
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面显示时调用
     */
    public static void onResume(Context context) {
        currentPage = context.getClass().getName();
        resumeTime = System.currentTimeMillis();
    }

    /**
     * 页面隐藏时调用, 记下页面停留的时间
     */
    public static void onPause(Context context) {
        if (currentPage != null && currentPage.equals(context.getClass().getName())) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long total = prefs.getLong("page_" + currentPage, 0) + (System.currentTimeMillis() - resumeTime);
            prefs.edit().putLong("page_" + currentPage, total).apply();
            currentPage = null;
        }
    }

    /**
     * 设置别名, 推送服务连接时以它注册. 保存后回调 0.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean saved = prefs.edit().putString("alias", alias).commit();
        if (callback != null) {
            callback.gotResult(saved ? 0 : -1, alias, null);
        }
    }
}
