/*
 * Shows the reset-password result screen with a translucent status bar, the reset_password title
 * and a back icon, and holds no further logic.
 */
package com.lordalix.help.activity;

import android.os.Bundle;

import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

/**
 * 登录-密码找回页-重设密码Dialog
 */
@ContentView(R.layout.activity_retrieve_pwd_successful)
public class RetrievePwdSuccActivity extends BASEActivity {
    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setTitle(getResources().getString(R.string.reset_password));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
    }
}
