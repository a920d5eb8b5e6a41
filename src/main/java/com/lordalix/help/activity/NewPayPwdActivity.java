/*
 * First step of setting a new payment password: once the secure entry field reports a complete
 * input, the value is passed as the "psw" extra to ConfirmPwdActivity and this screen closes. The
 * on-screen SecurityInputView is linked to that field, and the right-hand close item also leaves
 * the screen.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivovel.view.SecurityEditView;
import com.mivovel.view.SecurityInputView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_input_new_pay_pwd)
public class NewPayPwdActivity extends BASEActivity {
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
        setupPasswordInput();
    }

    private void setupPasswordInput() {
        final SecurityEditView securityEditView = (SecurityEditView) findViewById(R.id.SecurityEditView);
        securityEditView.setOnInputCompleteListener(new SecurityEditView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String result) {
                // Cleared before leaving so the entered digits do not remain in the field;
                // onBackPressed afterwards removes this screen, leaving the confirmation step on
                // top.
                securityEditView.clear();
                Intent intent = new Intent(NewPayPwdActivity.this, ConfirmPwdActivity.class);
                intent.putExtra("psw", result);
                startActivity(intent);
                onBackPressed();
            }
        });
        SecurityInputView securityInputView = (SecurityInputView) findViewById(R.id.SecurityInputView);
        securityInputView.setSecurityEditView(securityEditView);
    }

    @Override
    public void onRightItemClick(View view, int itemIndex) {
        super.onRightItemClick(view, itemIndex);
        // Index 0 is the item added by setRightA in onViewCreated.
        if (itemIndex == 0) {
            onBackPressed();
        }
    }
}
