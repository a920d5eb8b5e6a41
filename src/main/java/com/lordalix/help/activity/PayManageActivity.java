/*
 * Payment-settings menu with two rows: one opens ModifyPayPwdActivity to change the payment
 * password, the other RetrievePayPwdActivity to recover it. Both rows use this activity as their
 * click listener, so every click goes through onClick, which picks the target screen from the
 * clicked view's id.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_pay_manage)
public class PayManageActivity extends BASEActivity {
    @ViewInject(R.id.modify_pay_pwd)
    private TextView modifyPwdView;
    @ViewInject(R.id.forget_pay_pwd)
    private TextView forgetPwdView;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setSlideBack(true);
        setTitle(getResources().getString(R.string.pay_manage));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        modifyPwdView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null for any other clicked id, so clicks from other views that reach this method
        // start nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.modify_pay_pwd:
                intent = new Intent(this, ModifyPayPwdActivity.class);
                break;
            case R.id.forget_pay_pwd:
                intent = new Intent(this, RetrievePayPwdActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
