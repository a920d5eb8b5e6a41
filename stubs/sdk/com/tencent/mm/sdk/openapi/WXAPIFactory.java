// Stand-in for WeChat's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat open SDK). There is no
// WeChat here and no key, so no payment can be made: WeChat answers every payment as cancelled by
// the user (errCode -2). As WeChat does, it answers by opening the app's
// <package>.wxapi.WXPayEntryActivity (on the main thread, after sendReq returns) with the answer in
// the intent, which that activity gives to handleIntent. When the app declares no such activity
// sendReq returns false and no answer comes.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {
    /** BaseResp.errCode for "the user cancelled". */
    private static final int ERR_USER_CANCEL = -2;
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                final Intent answer = new Intent();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                if (context.getPackageManager().resolveActivity(answer, 0) == null) return false;
                if (!(context instanceof Activity)) answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
