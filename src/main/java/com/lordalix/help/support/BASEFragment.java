/*
 * Base fragment for the app's pages, built on the mivovel BaseFragment. It prepares a progress
 * dialog once the view exists and shows or hides the page container. It inflates layouts through
 * BaseData, logs each successful HTTP response and forwards "app_result" broadcasts to
 * onWxPayResult. Subclasses opt in to four update actions with registerUpdateReceiver and receive
 * them in onBroadcastIntent; the receiver is unregistered in onDestroy.
 */
package com.lordalix.help.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivovel.app.BaseFragment;
import com.mivovel.bean.BaseData;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.bean.PayResult;
import com.lordalix.help.pay.PayCallback;

/**
 * Fragment基类
 */
public class BASEFragment<AdapterView extends View, ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData> extends BaseFragment<AdapterView, ViewHolder, AdapterData> implements View.OnClickListener, PayCallback {
    private Context activity;
    /**
     * Both fields are injected from the same page_layout id; setPageHidden tries the LinearLayout
     * first and falls back to the FrameLayout.
     */
    @ViewInject(R.id.page_layout)
    private LinearLayout pageLayout;

    @ViewInject(R.id.page_layout)
    private FrameLayout pageFrame;
    private ProgressBottomMessageDialog progressDialog;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        activity = getActivity();
        // Created with the hosting activity, so it exists only after the view has been created.
        progressDialog = new ProgressBottomMessageDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 设置主题布局是否隐藏
     * @param hide 隐藏true,显示false
     */
    public void setPageHidden(boolean hide) {
        if (pageLayout != null) {
            if (hide) {
                // INVISIBLE keeps the page's layout space; when neither field is set, the call
                // does nothing.
                pageLayout.setVisibility(View.INVISIBLE);
            } else {
                pageLayout.setVisibility(View.VISIBLE);
            }
        } else if (pageFrame != null) {
            if (hide) {
                pageFrame.setVisibility(View.INVISIBLE);
            } else {
                pageFrame.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 获取布局填充器
     */
    public LayoutInflater getInflater2() {
        return BaseData.get().getInflater();
    }

    /**
     * 填充布局
     */
    public View inflateView(@LayoutRes int resId) {
        return BaseData.get().inflate(resId, null);
    }

    /**
     * 填充布局
     */
    public View inflateView(@LayoutRes int resId, @Nullable ViewGroup root) {
        // The view is attached to root only when a root is given; with null it is returned
        // detached.
        return getInflater2().inflate(resId, root, (root != null));
    }

    @Override
    public void onHttpSuccess(final BaseResult successResult, final String tag, boolean isFirstPage) {
        super.onHttpSuccess(successResult, tag, isFirstPage);
        // Logs the request URI and raw result under the tag after the base class has handled the
        // success.
        Log.d("网络请求参数：" + tag + "\n" + successResult.getParams().getUri());
        Log.d("网络请求结果：" + tag + "\n" + successResult.getResult());

    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            case "app_result":
                // Same dispatch as in the activity base: the "intent_data" extra must be a
                // PayResult.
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
    /*-------------------------------------自定义广播接收器start----------------------------------------*/

    private BroadcastReceiver receiver;

    /**
     * 注册服务器更新广播
     */
    public void registerUpdateReceiver() {
        // Each call builds a fresh receiver and stores it in the single field that onDestroy
        // unregisters.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcastIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_update_home");
        filter.addAction("focus_on_task");
        filter.addAction("broadcast_bound_card_succ");
        filter.addAction("broadcast_delete_progress_order");
        // Registered on the hosting activity, so getActivity() must be non-null; that is, the
        // fragment must be attached.
        getActivity().registerReceiver(receiver, filter);
    }

    public void onBroadcastIntent(Intent intent) {

    }

    public void sendActionBroadcast(String action) {
        // The action is set through the constructor, which has the same effect as setAction in the
        // activity base.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /*--------------------------------------自定义广播结束----------------------------------------*/


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            try {
                // Exceptions from unregistering are swallowed so that destruction continues.
                unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        }
    }
}
