// Stand-in for Umeng's com.umeng.socialize.UMShareListener (Umeng share SDK): told on the main
// thread how a share ended; see ShareAction.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
