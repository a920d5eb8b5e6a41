// Stand-in for WeChat's com.tencent.mm.sdk.openapi.IWXAPI (WeChat open SDK): the app's line to
// WeChat; made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to WeChat; the answer comes back later through handleIntent. */
    boolean sendReq(PayReq req);

    /** Gives WeChat's answer in the intent to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
