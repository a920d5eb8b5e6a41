// Stand-in for WeChat's com.tencent.mm.sdk.openapi.IWXAPIEventHandler (WeChat open SDK): hears
// WeChat's answer through IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
