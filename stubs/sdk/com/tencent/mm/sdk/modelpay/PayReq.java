// Stand-in for WeChat's com.tencent.mm.sdk.modelpay.PayReq (WeChat open SDK): a payment request,
// filled from the order the app's server signed.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
