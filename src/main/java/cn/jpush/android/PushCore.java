/*
 * Keeps the device's push registration, settings and report times as static state, through
 * PrefsWriter, while the session id, heartbeat counter and cache-sync flag live only in memory.
 * init must run before the getters that use the stored context, such as getUid, getSecret,
 * getRegistrationId or getReportTime. saveRegistration writes what getRegisterState and the id
 * getters read back. Report and upload timing compare the current time with a stored timestamp
 * against a one-day window.
 */
package cn.jpush.android;

import android.content.Context;

import cn.jpush.android.cache.ServerConfig;
import cn.jpush.android.dispatch.PrefsWriter;

/**
 * The push state of this device: the registration the push server gave (uid, secret,
 * registration id, app key), the session of the connection, and the settings and times the
 * service keeps. Kept through PrefsWriter (the bound settings, else the local preferences).
 */
public final class PushCore {
    private static final String UID = "uid";
    private static final String SECRET = "secret";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String APP_KEY = "app_key";
    private static final String MAX_NOTIFICATIONS = "max_notifications";
    private static final String STOP_FLAG = "stop_flag";
    private static final String REPORT_TIME = "report_time";
    private static final String UPLOAD_TIME = "upload_time";
    private static final String APP_EXIT = "app_exit";
    private static final String SETTING = "setting_";
    private static final String MESSAGE_SETTING = "message_setting";
    private static final String OPTION = "option";
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Application context set by init. Getters without a Context parameter use it; only getUid
     * checks it for null.
     */
    private static Context context;
    /**
     * Session state is in memory only and resets whenever the process starts again.
     */
    private static int sessionId;
    private static long heartbeatToken;
    /**
     * Static, so it is false again in each new process; markCacheSynced sets it.
     */
    private static boolean cacheSynced;

    /**
     * The application context is kept so that the static field does not hold an Activity.
     */
    static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Keeps what the push server answered to the registration. */
    public static void saveRegistration(long uid, String secret, String registrationId, String appKey) {
        // Four separate writes, one per key, each its own PrefsWriter call.
        PrefsWriter.putLong(context, UID, uid);
        PrefsWriter.putString(context, SECRET, secret);
        PrefsWriter.putString(context, REGISTRATION_ID, registrationId);
        PrefsWriter.putString(context, APP_KEY, appKey);
    }

    /** A new session of the connection. */
    public static void startSession(int session) {
        sessionId = session;
        heartbeatToken = 0;
    }

    public static long getUid() {
        // Returns 0 before init, so getRegisterState reads as unregistered then.
        return context == null ? 0 : PrefsWriter.getLong(context, UID, 0);
    }

    public static Long getUserId() {
        return getUid();
    }

    public static String getSecret() {
        return PrefsWriter.getString(context, SECRET, "");
    }

    public static String getRegistrationId() {
        return PrefsWriter.getString(context, REGISTRATION_ID, "");
    }

    public static String getSavedAppKey() {
        return PrefsWriter.getString(context, APP_KEY, "");
    }

    public static void clearAll() {
        // Writing uid 0 makes getRegisterState return 0 and the string getters return empty text.
        saveRegistration(0, "", "", "");
    }

    public static int getRegisterState(Context ctx) {
        // The ctx argument is unused; any stored uid above 0 counts as registered.
        return getUid() > 0 ? 1 : 0;
    }

    public static String getChannel() {
        return null;
    }

    public static int getSessionId() {
        return sessionId;
    }

    public static long getHeartbeatToken() {
        // Pre-increments, so the first call after startSession returns 1, then 2, and so on.
        return ++heartbeatToken;
    }

    /** Seconds between heartbeats. */
    public static int getHeartbeatInterval() {
        return 290;
    }

    public static int getMaxNotificationCount(Context ctx) {
        // Falls back to 5 when no count has been stored.
        return PrefsWriter.getInt(ctx, MAX_NOTIFICATIONS, 5);
    }

    public static void setMaxNotificationCount(Context ctx, int count) {
        PrefsWriter.putInt(ctx, MAX_NOTIFICATIONS, count);
    }

    public static void setStopFlag(Context ctx, int flag) {
        PrefsWriter.putInt(ctx, STOP_FLAG, flag);
    }

    public static boolean isStopped(Context ctx) {
        // Only a stored 1 means stopped; 0 (the default) or any other value does not.
        return PrefsWriter.getInt(ctx, STOP_FLAG, 0) == 1;
    }

    public static String getReportHost() {
        // The version-2 report address, e.g. the configured server followed by "/push/report/v2".
        return ServerConfig.getServerUrl(2);
    }

    public static long getReportTime() {
        return PrefsWriter.getLong(context, REPORT_TIME, 0);
    }

    public static void setReportTime(Context ctx, long time) {
        PrefsWriter.putLong(ctx, REPORT_TIME, time);
    }

    public static boolean isReportDue(Context ctx) {
        // Due once more than a day has passed; with no stored time the default 0 makes it due at
        // once. The ctx argument is unused.
        return System.currentTimeMillis() - getReportTime() > DAY;
    }

    public static boolean isReportAllowed(Context ctx) {
        return !isStopped(ctx);
    }

    public static boolean isUploadDue(Context ctx) {
        return System.currentTimeMillis() - PrefsWriter.getLong(ctx, UPLOAD_TIME, 0) > DAY;
    }

    public static void setUploadTime(Context ctx, long time) {
        PrefsWriter.putLong(ctx, UPLOAD_TIME, time);
    }

    public static boolean isDeviceReportEnabled() {
        return true;
    }

    public static boolean isStatsReportEnabled() {
        return true;
    }

    public static boolean isReportEnabled() {
        return true;
    }

    /** The installed-package cache is synced once a process. */
    public static boolean isSyncPending() {
        // True until markCacheSynced runs in this process.
        return !cacheSynced;
    }

    public static boolean shouldSyncCache() {
        return isSyncPending();
    }

    public static void markCacheSynced() {
        cacheSynced = true;
    }

    public static void applySetting(Context ctx, String topic, String value) {
        // The key is the prefix plus the topic, e.g. topic "sound" is stored under
        // "setting_sound".
        PrefsWriter.putString(ctx, SETTING + topic, value);
    }

    public static void saveMessageSetting(Context ctx, String setting) {
        PrefsWriter.putString(ctx, MESSAGE_SETTING, setting);
    }

    public static void saveOption(Context ctx, String option) {
        PrefsWriter.putString(ctx, OPTION, option);
    }

    public static void setAppExit(Context ctx, boolean exit) {
        PrefsWriter.putBoolean(ctx, APP_EXIT, exit);
    }
}
