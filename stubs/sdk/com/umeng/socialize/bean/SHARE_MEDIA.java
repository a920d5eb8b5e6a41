// Stand-in for Umeng's com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK): the platforms the
// app shares to and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
