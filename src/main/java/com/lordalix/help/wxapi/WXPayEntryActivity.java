/*
 * Receives the WeChat Pay response. onViewCreated passes the launching intent to WxPayManager with
 * this activity as handler, and onResp wraps the response in a PayResult, broadcasts it and closes
 * the screen.
 */
package com.lordalix.help.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lordalix.help.bean.PayResult;
import com.lordalix.help.pay.WxPayManager;
import com.lordalix.help.support.BASEActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果: 微信支付结束后打开, 把结果广播 (app_result) 给等待它的页面 (BASEActivity.onWxPayResult)
 */
public class WXPayEntryActivity extends BASEActivity implements IWXAPIEventHandler {

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        new WxPayManager(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        PayResult result = new PayResult();
        result.copyWXPay(resp);
        Intent intent = new Intent();
        intent.putExtra(INTENT_DATA, result);
        // The result travels under INTENT_DATA in a broadcast sent with WxPayManager.APP_RESULT,
        // and finishing right after leaves no screen behind.
        sendBroadcastMessage(intent, WxPayManager.APP_RESULT);
        finish();
    }
}
