package cn.jpush.android.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report items of installed-package changes.
 */
public final class ErrorCodes {

    public static JSONObject packageAdded(String packageName) {
        return item("app_add", packageName);
    }

    public static JSONObject packageRemoved(String packageName) {
        return item("app_remove", packageName);
    }

    /** A package found since the last sync. */
    public static JSONObject buildNewKeyJson(String packageName) {
        return packageAdded(packageName);
    }

    /** A package gone since the last sync. */
    public static JSONObject buildStaleKeyJson(String packageName) {
        return packageRemoved(packageName);
    }

    private static JSONObject item(String type, String packageName) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("package", packageName);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
