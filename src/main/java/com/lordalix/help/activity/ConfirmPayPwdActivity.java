/*
 * First step of changing the payment PIN. It collects the PIN, clears the field and starts
 * CheckPayPwdActivity with the entry in the "psw" extra; that screen compares it with a second
 * entry. Nothing is sent to the server here.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mivovel.view.SecurityEditView;
import com.mivovel.view.SecurityInputView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

/**
 * 确认交易密码界面
 */
@ContentView(R.layout.activity_confirm_pay_pwd)
public class ConfirmPayPwdActivity extends BASEActivity {

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.modify_pay_pwd));
        setRightA(getResources().getString(R.string.close));
        /*输入支付密码*/
        final com.mivovel.view.SecurityEditView edit = (com.mivovel.view.SecurityEditView) findViewById(R.id.SecurityEditView);
        edit.setOnInputCompleteListener(new com.mivovel.view.SecurityEditView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String psw) {
                // The field is cleared before leaving so the PIN does not stay visible in it.
                edit.clear();
                Intent intent = new Intent(ConfirmPayPwdActivity.this, CheckPayPwdActivity.class);
                // The extra key must be "psw", which is the key CheckPayPwdActivity reads.
                intent.putExtra("psw", psw);
                startActivity(intent);
                // This screen closes right after the next one starts, so back from the
                // confirmation step does not return here.
                onBackPressed();
            }
        });
        SecurityInputView view = (SecurityInputView) findViewById(R.id.SecurityInputView);
        view.setSecurityEditView(edit);
    }
}
