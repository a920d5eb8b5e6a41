// Stand-in for Umeng's com.umeng.socialize.UMShareAPI (Umeng share SDK): sign-in with QQ or WeChat.
// There is no platform app here; the signed-in account is a setting: System property
// "umeng.account" = "openid,name[,gender[,province[,city[,avatar url]]]]", the same account on
// every platform (uid = openid). Without it the user is taken to have backed out: onCancel.
// Listeners hear on the main thread. No platform screen is opened, so onActivityResult has
// nothing to do.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action a UMAuthListener is told about. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Authorizes: data holds uid and openid. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> account = account();
        if (account != null) {
            Map<String, String> auth = new HashMap<>();
            auth.put("uid", account.get("uid"));
            auth.put("openid", account.get("openid"));
            account = auth;
        }
        answer(platform, ACTION_AUTHORIZE, account, listener);
    }

    /** The profile: uid, openid, screen_name, gender, province, city, profile_image_url. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, account(), listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                        final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data == null) listener.onCancel(platform, action);
                else listener.onComplete(platform, action, data);
            }
        });
    }

    /** The account the setting names, or null when none is set. */
    private static Map<String, String> account() {
        String setting = System.getProperty("umeng.account", "").trim();
        if (setting.isEmpty()) return null;
        String[] parts = setting.split(",", 6);
        String[] keys = {"openid", "screen_name", "gender", "province", "city", "profile_image_url"};
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            data.put(keys[i], i < parts.length ? parts[i].trim() : "");
        }
        data.put("uid", data.get("openid"));
        return data;
    }
}
