/*
 * Confirmation screen shown after the login password is changed. It reuses the payment-password
 * success layout, sets the update-success title, back icon and translucent status bar, and leaves
 * back handling to BASEActivity.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.view.View;

import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_change_pay_pwd_succ)
public class ChangePwdSuccActivity extends BASEActivity {


    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        setTitle(getResources().getString(R.string.update_succ));
        setBackDrawable(getResources().getDrawable(R.drawable.back));

    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }
}
