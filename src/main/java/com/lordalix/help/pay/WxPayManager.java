/*
 * Starts WeChat Pay. The constructor creates and registers an IWXAPI for the host's Activity, and
 * pay fetches a signed PayReq through PayRequester and sends it to the WeChat app. A failure of
 * the server step is reported through PayCallback.onWxPayResult with TYPE_REQ_ERROR. The payment
 * outcome comes back later as an Intent, which handleIntent passes to IWXAPI together with the
 * caller's handler.
 */
package com.lordalix.help.pay;

import android.content.Intent;

import com.mivovel.utils.Log;
import com.mivovel.xutils.http.RequestParams;
import com.lordalix.help.bean.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayManager {

    public static final String APP_RESULT = "app_result";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private PayCallback callback;

    private IWXAPI wxApi;

    public WxPayManager(PayCallback callback) {
        this.callback = callback;

        // The host must resolve to an Activity through PayRequester.getActivity, or construction
        // fails.
        wxApi = WXAPIFactory.createWXAPI(PayRequester.getActivity(callback), null);
        wxApi.registerApp(APP_ID);
    }

    public void pay(RequestParams params) {
        PayRequester.send(params, PayRequester.PayType.TYPE_WXPAY,
                new PayRequester.PayRequestCallback<PayReq>() {
                    @Override
                    public void onSuccess(PayReq req) {
                        // This only hands the request to WeChat. It does not mean the payment
                        // completed.
                        wxApi.sendReq(req);
                        Log.d("pay = onPaySuccess:" + req.appId);
                    }

                    @Override
                    public void onFail() {
                        Log.d("pay = onPayFail");
                        callback.onWxPayResult(new PayResult(PayResultCode.TYPE_REQ_ERROR));
                    }
                });
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler listener) {
        wxApi.handleIntent(intent, listener);
    }

    /**
     * Shared with AliPayManager, which uses TYPE_REQ_ERROR for its own failures.
     */
    public enum PayResultCode {
        TYPE_SUCCESS, TYPE_CANCEL, TYPE_REQ_ERROR, TYPE_PAY_ERROR
    }
}
