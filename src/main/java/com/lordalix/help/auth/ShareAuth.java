/*
 * Signs a user in through a UMeng social platform and turns the platform profile into a
 * PlatformAuth. login starts OAuth verification, and on success it sets the authorized flag and
 * chains into fetchUserInfo, which requests the profile and reports the filled PlatformAuth with
 * ACTION_COMPLETE. An error or a cancel at either stage goes straight to the same AuthListener
 * with a null auth and ACTION_ERROR or ACTION_CANCEL. isAuthorized only shows that verification
 * succeeded at least once, not that the profile fetch did.
 */
package com.lordalix.help.auth;

import android.app.Activity;

import com.mivovel.utils.Log;
import com.lordalix.help.bean.PlatformAuth;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class ShareAuth {

    /**
     * Single callback for every outcome. auth is non-null only with ACTION_COMPLETE, and a
     * throwable is passed only with ACTION_ERROR.
     */
    public interface AuthListener {
        void onAuthResult(PlatformAuth auth, SHARE_MEDIA platform, Throwable throwable,
                          AuthAction action);
    }

    public enum AuthAction {
        ACTION_COMPLETE, ACTION_CANCEL, ACTION_ERROR
    }

    private Activity activity;
    private UMShareAPI shareApi;
    /**
     * Package-private. It is set true when OAuth verification completes and is never cleared by
     * this class.
     */
    boolean authorized;

    public ShareAuth(Activity activity) {
        this.activity = activity;
        // The instance bound to this activity serves both the verification and the profile
        // request.
        this.shareApi = UMShareAPI.get(activity);
    }

    /**
     * Returns the same UMShareAPI instance that the verification was started on.
     */
    public UMShareAPI login(final SHARE_MEDIA platform, final AuthListener listener) {
        Log.d("auth = login：" + platform);
        shareApi.doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                Log.d("auth = login onComplete：" + media);
                authorized = true;
                // Verification alone yields no profile, so the listener hears of success only
                // after this second request completes.
                fetchUserInfo(media, listener);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
                Log.d("auth = login onError：" + media);
                listener.onAuthResult(null, media, throwable, AuthAction.ACTION_ERROR);
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                Log.d("auth = login onCancel：" + media);
                listener.onAuthResult(null, media, null, AuthAction.ACTION_CANCEL);
            }
        });
        return shareApi;
    }

    private void fetchUserInfo(final SHARE_MEDIA platform, final AuthListener listener) {
        Log.d("auth = getAuthInfo：" + platform);
        shareApi.getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                PlatformAuth info = new PlatformAuth();
                // A key missing from the platform's map leaves the matching field null.
                info.setName(data.get("screen_name"));
                info.setUid(data.get("uid"));
                info.setOpenid(data.get("openid"));
                info.setToken(data.get("token"));
                info.setAvatar(data.get("profile_image_url"));
                info.setGender(data.get("gender"));
                info.setProvince(data.get("province"));
                info.setCity(data.get("city"));
                listener.onAuthResult(info, media, null, AuthAction.ACTION_COMPLETE);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
                listener.onAuthResult(null, media, throwable, AuthAction.ACTION_ERROR);
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                listener.onAuthResult(null, media, null, AuthAction.ACTION_CANCEL);
            }
        });
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
