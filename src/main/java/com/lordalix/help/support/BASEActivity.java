/*
 * Base activity for the app's screens, built on the mivovel BaseActivity. It plays a horizontal
 * slide animation on entry and on back, and forwards "app_result" broadcasts to onWxPayResult as a
 * PayResult. It gives subclasses empty hooks for clicks, pay results and custom broadcasts. A
 * receiver for "bro_message_user_info_change" feeds onBroadcastIntent once
 * registerUserInfoReceiver is called and is unregistered in onDestroy.
 */
package com.lordalix.help.support;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.mivovel.app.BaseActivity;
import com.mivovel.enumerate.AnimationType;
import com.mivovel.net.NetworkInterface;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.bean.PayResult;
import com.lordalix.help.pay.PayCallback;

/**
 * Android架构<br>
 * Activity基类
 */
public class BASEActivity<AdapterView extends View, ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData> extends BaseActivity<AdapterView, ViewHolder, AdapterData>
        implements View.OnClickListener, PayCallback {
    /**
     * Injected from the view with id main; setMainViewHidden uses it only to test that such a view
     * exists.
     */
    @ViewInject(R.id.main)
    private View mainView;
    private ProgressBottomMessageDialog progressDialog;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        // The same animation type is played with false in onBackPressed, pairing the entry and
        // back transitions.
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, true);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onHttpStart(final String tag, boolean isFirstPage) {
        super.onHttpStart(tag, isFirstPage);
    }

    @Override
    public void onHttpComplete(final String tag, final Throwable exception, final NetworkInterface.HttpCompleteType type, boolean isFirstPage, boolean isHadInternet) {
        super.onHttpComplete(tag, exception, type, isFirstPage, isHadInternet);
    }

    /**
     * 设置主题布局是否隐藏
     * @param hide 隐藏true,显示false
     */
    public void setMainViewHidden(boolean hide) {
        if (mainView != null) {
            // Showing fades alpha from 0 to 1 over 720 ms; hiding uses INVISIBLE, so the view
            // keeps its layout space.
            View mView = findViewById(R.id.main);
            if (hide) {
                mView.setVisibility(View.INVISIBLE);
            } else {
                mView.setVisibility(View.VISIBLE);
                ObjectAnimator oa = ObjectAnimator.ofFloat(mView, "alpha", 0, 1);
                oa.setDuration(720);
                oa.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            case "app_result":
                // The "intent_data" extra must be a PayResult; other actions reach only the super
                // handler.
                onWxPayResult((PayResult) intent.getSerializableExtra("intent_data"));
                break;
        }
    }

    @Override
    public void onWxPayResult(PayResult result) {
    }

    @Override
    public void onFailure(PayResult result) {
    }


    /********************************************************************************************************************************************************
     * 自定义广播
     *******************************************************************************************************************************************************/

    public BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received user-info broadcast is handed to onBroadcastIntent, which subclasses
            // override.
            onBroadcastIntent(intent);
        }
    };

    public void onBroadcastIntent(Intent intent) {
    }

    /**
     * 注册个人信息修改广播
     */
    public void registerUserInfoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bro_message_user_info_change");
        // Must be called explicitly; without this call the receiver never gets broadcasts.
        registerReceiver(userInfoReceiver, filter);
    }

    public void sendActionBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != userInfoReceiver) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered, so the catch lets screens that never called registerUserInfoReceiver
                // close normally.
                unregisterReceiver(userInfoReceiver);
            } catch (Exception e) {

            }
        }
    }
}
