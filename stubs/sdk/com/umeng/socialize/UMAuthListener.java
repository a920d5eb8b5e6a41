// Stand-in for Umeng's com.umeng.socialize.UMAuthListener (Umeng share SDK): told on the main
// thread how a sign-in step (authorize, get profile) ended; see UMShareAPI.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
