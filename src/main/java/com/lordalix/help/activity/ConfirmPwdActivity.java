/*
 * Confirmation step of the payment-password retrieval flow. The second entry is compared with the
 * first one, from the "psw" extra. On a match the MD5 digest is posted under the tag "retrieve",
 * and onHttpSuccess then opens RetrievePwdSuccActivity and closes this screen. The flow mirrors
 * the modify flow but uses its own endpoint, body field name and title.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivovel.response.BaseResult;
import com.mivovel.view.SecurityEditView;
import com.mivovel.view.SecurityInputView;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.utils.HUtils;

/**
 * 重复输入交易密码界面--找回密码
 */
@ContentView(R.layout.activity_confirm_new_pwd)
public class ConfirmPwdActivity extends BASEActivity {
    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.retrieve_pwd));
        setRightA(getResources().getString(R.string.close));
        // The PIN input is wired only after the base class has finished setting up the views.
        setupPasswordInput();
    }

    /**
     * Links the edit field to the on-screen keypad view and reacts when a full PIN has been typed.
     */
    private void setupPasswordInput() {
        // 支付密码输入框
        final com.mivovel.view.SecurityEditView passwordInput = (com.mivovel.view.SecurityEditView) findViewById(R.id.SecurityEditView);
        passwordInput.setOnInputCompleteListener(new com.mivovel.view.SecurityEditView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String password) {
                // The field is cleared first, so a mismatched retry starts from an empty entry.
                passwordInput.clear();
                // The screen must be started with the "psw" extra; the comparison runs against
                // that value.
                String firstPassword = getIntent().getStringExtra("psw");
                if (firstPassword.equals(password)) {
                    //提交修改信息
                    RequestParams params = new RequestParams("http://203.0.113.1:8080/help/wallet/updatePayPassword");
                    params.addBodyParameter("userId", UserSession.getInstance().getUserId());
                    // The body field is "newPayPassword", not the "newUserPayPassword" used by the
                    // modify flow, and only the MD5 digest is sent.
                    params.addBodyParameter("newPayPassword", MD5.md5(password));
                    httpPost(params, "retrieve", false, false);
                } else {
                    showToast(getResources().getString(R.string.password_agree));
                }
            }
        });
        SecurityInputView view = (SecurityInputView) findViewById(R.id.SecurityInputView);
        view.setSecurityEditView(passwordInput);
    }

    @Override
    public void onHttpSuccess(BaseResult result, String url, boolean success) {
        super.onHttpSuccess(result, url, success);
        switch (url) {
            case "retrieve":
                // If HUtils.resultJSON accepts the body, the success screen opens. Otherwise a
                // toast shows the text that HUtils.parseJSON extracts.
                if (HUtils.resultJSON(result.getResult())) {
                    startActivity(new Intent(this, RetrievePwdSuccActivity.class));
                    // This screen closes after the success screen starts, so back does not return
                    // to PIN entry.
                    onBackPressed();
                } else {
                    showToast(HUtils.parseJSON(result.getResult(), true));
                }
                break;
        }
    }

    @Override
    public void onRightItemClick(View v, int position) {
        super.onRightItemClick(v, position);
        switch (position) {
            // Index 0 is the close item added by setRightA.
            case 0:
                onBackPressed();        //返回退出
                break;
        }
    }
}
