/*
 * Shared server step for both payment managers. send posts the request with xUtils, reads the JSON
 * body, and on status 1 hands the payment data to a PayRequestCallback: a raw string for Alipay or
 * a filled WeChat PayReq for WeChat Pay. Any other status, a parse failure, a network error or a
 * cancellation ends in onFail instead. getActivity finds the Activity behind a PayCallback host,
 * which both managers need in order to call their payment SDKs.
 */
package com.lordalix.help.pay;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.mivovel.response.BaseResult;
import com.mivovel.window.Dialog;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

public class PayRequester {

    enum PayType {
        TYPE_ALIPAY, TYPE_WXPAY
    }

    /**
     * T depends on PayType: String for TYPE_ALIPAY and PayReq for TYPE_WXPAY. send takes the raw
     * type, so the caller must pair them correctly.
     */
    interface PayRequestCallback<T> {
        void onSuccess(T data);

        void onFail();
    }

    static void send(RequestParams params, final PayType type,
                     final PayRequestCallback callback) {

        x.http().post(params, new Callback.CommonCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                handleResult(result);
            }


            // Runs on the successful HTTP response. An HTTP success can still end in onFail
            // depending on the body.
            public void handleResult(BaseResult result) {
                switch (type) {
                    case TYPE_ALIPAY:
                        try {
                            // The body is read as an object with status and data keys. A non-JSON
                            // body or a missing key throws and is reported as onFail.
                            JSONObject jsonObject = new JSONObject(result.getResult());
                            int status = jsonObject.getInt("status");
                            // Only status 1 counts as success; 0 or any other value goes to
                            // onFail.
                            if (status == 1) {
                                String data = jsonObject.getString("data");
                                callback.onSuccess(data);
                            } else {
                                callback.onFail();
                            }
                        } catch (Exception e) {
                            callback.onFail();
                        }
                        break;

                    case TYPE_WXPAY:
                        try {
                            JSONObject jsonObject = new JSONObject(result.getResult());
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                PayReq request = new PayReq();
                                //在返回的json{}中解析对应的值
                                String data = jsonObject.getString("data").replace("\\", "");
                                JSONObject data1 = new JSONObject(data);
                                // Every key is required and is read exactly as written. A missing
                                // one throws and ends in onFail.
                                request.appId = data1.getString("appid");
                                request.nonceStr = data1.getString("noncestr");
                                request.packageValue = data1.getString("package");
                                request.partnerId = data1.getString("partnerid");
                                request.prepayId = data1.getString("prepayid");
                                request.sign = data1.getString("sign");
                                request.timeStamp = data1.getString("timeStamp");
                                callback.onSuccess(request);
                            } else {
                                callback.onFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail();
                        }
                        break;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and server errors are not told apart from a bad status; each one ends in
                // onFail.
                callback.onFail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callback.onFail();
            }

            @Override
            public void onFinished() {
            }


        });
    }

    // The callback is implemented by the hosting Activity, Fragment or Dialog
    public static Activity getActivity(PayCallback host) {
        Activity activity;
        if (host instanceof Activity) {
            activity = (Activity) host;

        } else if (host instanceof Fragment) {
            // A support Fragment that is not attached returns null here.
            activity = ((Fragment) host).getActivity();

        } else if (host instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) host).getActivity();

        } else {
            // Any other host is cast to Dialog and its context to Activity. A host of another
            // type, or a dialog built on a non-Activity context, throws ClassCastException.
            activity = (Activity) ((Dialog) host).getContext();
        }
        return activity;
    }

}
