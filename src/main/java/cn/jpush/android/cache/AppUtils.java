/*
 * Answers device and app questions for the rest of the SDK: the app key, an installation id,
 * network state, manifest and receiver checks, package signatures, a shared wake lock and MD5
 * hashing. Persistent values go through PrefsHelper. Network checks read the active network from
 * ConnectivityManager.
 */
package cn.jpush.android.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import java.security.MessageDigest;
import java.util.UUID;

import cn.jpush.android.RemoteServiceHolder;
import cn.jpush.android.service.PushService;

/**
 * Device and app facts the SDK asks for.
 */
public final class AppUtils {
    private static final String SDK_VERSION = "1.0.0";
    private static final String INSTALL_ID = "install_id";
    private static final String NETWORK = "network_connected";
    private static final String SERVICE_CREATED = "service_created";
    /**
     * One wake lock shared by every caller, created on first acquire; both methods that touch it
     * are synchronized.
     */
    private static PowerManager.WakeLock wakeLock;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Ignores the context; the value is null until RemoteServiceHolder.init has run.
     */
    public static String getAppKey(Context context) {
        return RemoteServiceHolder.appKey;
    }

    public static boolean isConfigValid(Context context) {
        return !StringUtils2.isEmpty(RemoteServiceHolder.appKey);
    }

    /** An id made once for this installation. */
    public static String getInstallId(Context context) {
        String id = PrefsHelper.get(context, INSTALL_ID, "");
        // Blank counts as missing too, so the first call makes a random UUID and stores it; later
        // calls return that same id.
        if (StringUtils2.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefsHelper.put(context, INSTALL_ID, id);
        }
        return id;
    }

    public static String getUserAgent(Context context) {
        // E.g. package "a.b" gives "a.b/1.0.0 (Android <release>; <model>)".
        return context.getPackageName() + "/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and no active network give null, which the two
        // callers below treat as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** ConnectivityManager's type of the active network, -1 without one. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static void setNetworkConnected(Context context, boolean connected) {
        PrefsHelper.put(context, NETWORK, connected);
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when the manifest registers PushService. */
    public static boolean isServiceAvailable(Context context) {
        try {
            // Flags 0: only the lookup matters, and NameNotFoundException means the manifest does
            // not declare the service.
            context.getPackageManager().getServiceInfo(new ComponentName(context, PushService.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when a receiver of the app takes the action. */
    public static boolean hasReceiver(Context context, String action, boolean inPackage) {
        Intent intent = new Intent(action);
        if (inPackage) {
            // With inPackage, only the app's own receivers count; otherwise a receiver in any
            // package does.
            intent.setPackage(context.getPackageName());
        }
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }

    public static void reportMissingReceiver(Context context) {
        Logger.warn(AppUtils.class.getSimpleName(), context.getPackageName());
    }

    /** True when the package is installed and signed by the sender's package. */
    public static boolean verifyPackage(Context context, String packageName, String sender) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            // SIGNATURE_MATCH requires the package and the sender's package to have matching
            // signatures; a missing package gives false.
            return info != null && manager.checkSignatures(packageName, sender) == PackageManager.SIGNATURE_MATCH;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void onServiceCreated(Context context) {
        // Stores the creation time; onServiceDestroyed resets it to 0.
        PrefsHelper.put(context, SERVICE_CREATED, System.currentTimeMillis());
    }

    public static void onServiceDestroyed(Context context) {
        PrefsHelper.put(context, SERVICE_CREATED, 0L);
    }

    public static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AppUtils.class.getName());
        }
        // The 10-second timeout makes the lock lapse by itself if releaseWakeLock is never called.
        wakeLock.acquire(10000L);
    }

    public static synchronized void releaseWakeLock() {
        // The isHeld check avoids releasing an unheld lock, which would throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** MD5 of the text, in hex. */
    public static String hash(String text) {
        // getBytes uses the platform's default charset; null text gives null.
        return text == null ? null : hashBytes(text.getBytes());
    }

    public static String hashBytes(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff and "%02x" gives two lowercase hex digits per byte, 32
                // characters for an MD5 digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure gives null instead of an exception.
            return null;
        }
    }
}
