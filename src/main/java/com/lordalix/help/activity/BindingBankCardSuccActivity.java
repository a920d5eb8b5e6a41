/*
 * Confirmation screen shown after a bank card is bound. It sets a translucent status bar, the
 * binding title and back icon, enables slide-back, and otherwise relies on BASEActivity.
 */
package com.lordalix.help.activity;

import android.os.Bundle;

import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_binding_bank_card_successful)
public class BindingBankCardSuccActivity extends BASEActivity {

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        setSlideBack(true);
        setTitle(getResources().getString(R.string.binding_bank_card));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
