/*
 * Unbinds a bank card after the user enters the pay password. When the secure input reports a
 * complete password, the field is cleared and the password is posted together with the user id and
 * the "cardId" extra under tag "unbound". onHttpSuccess matches that tag: a positive result shows
 * a success toast and closes the page, and any other result shows the message parsed from the
 * server reply.
 */
package com.lordalix.help.activity;

import android.os.Bundle;

import com.mivovel.response.BaseResult;
import com.mivovel.view.SecurityEditView;
import com.mivovel.view.SecurityInputView;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

/**
 * “我的”-“银行卡”-解除绑定页
 */
@ContentView(R.layout.activity_remove_bound)
public class RemoveBoundActivity extends BASEActivity {

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setTitle(getResources().getString(R.string.unbound));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        bindInputViews(); // 绑定输入框
    }

    // 绑定输入框
    private void bindInputViews() {
        final SecurityEditView securityEditView = (SecurityEditView) findViewById(R.id.SecurityEditView);
        securityEditView.setOnInputCompleteListener(new SecurityEditView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String password) {
                // Clearing before the request leaves the field empty, ready for another attempt if
                // the server refuses.
                securityEditView.clear();
                requestUnbind(password);
            }
        });
        SecurityInputView inputView = (SecurityInputView) findViewById(R.id.SecurityInputView);
        inputView.setSecurityEditView(securityEditView);
    }

    // 请求验证解绑银行卡
    private void requestUnbind(String password) {
        RequestParams requestParams = new RequestParams(
                "http://203.0.113.10:8080/help/wallet/delUserBankCard");
        requestParams.addBodyParameter("userId", UserSession.getInstance()
                .getUserId());
        // The card id comes from the "cardId" extra that the starting intent carries.
        requestParams.addBodyParameter("bankCardId",
                getIntent().getStringExtra("cardId"));
        requestParams.addBodyParameter("userPayPassword", password);
        httpPost(requestParams, "unbound", false, true);
    }

    @Override
    public void onHttpSuccess(BaseResult baseResult, String tag, boolean fromCache) {
        super.onHttpSuccess(baseResult, tag, fromCache);
        // Only the "unbound" tag is handled here; other tags get just the base class handling.
        switch (tag){
            case "unbound": // 解绑银行卡（验证）
                if (HUtils.resultJSON(baseResult.getResult())){
                    showToast(getResources().getString(R.string.unbound_successful));
                    onBackPressed();
                } else {
                    showToast(HUtils.parseJSON(baseResult.getResult(), true));
                }
                break;
        }
    }
}
