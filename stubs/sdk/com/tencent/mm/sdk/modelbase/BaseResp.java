// Stand-in for WeChat's com.tencent.mm.sdk.modelbase.BaseResp (WeChat open SDK): WeChat's answer to
// a request, as IWXAPI.handleIntent gives it to the app's IWXAPIEventHandler.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /** 0 done, -2 cancelled by the user. */
    public int errCode;
    public String errStr;
}
