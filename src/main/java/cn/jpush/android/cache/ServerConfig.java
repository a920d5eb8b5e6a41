package cn.jpush.android.cache;

import android.util.Base64;

/**
 * Where the SDK's HTTP goes: the push server named by the System property "jpush.server"
 * (default http://push.jpush.example, which runs reach through the proxy settings), and the
 * request signature.
 */
public final class ServerConfig {

    public static String getServer() {
        return System.getProperty("jpush.server", "http://push.jpush.example");
    }

    /** The report address of that API version on the push server. */
    public static String getServerUrl(int apiVersion) {
        return getServer() + "/push/report/v" + apiVersion;
    }

    /** The configured server is plain HTTP; any other address must be HTTPS. */
    public static boolean isCurrent(String url) {
        return url != null && url.startsWith(getServer());
    }

    public static String buildId() {
        return JsonCache.buildId();
    }

    public static String buildSignature(String content, int apiVersion) {
        return JsonCache.buildSignature(content, apiVersion);
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
