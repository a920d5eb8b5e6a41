/*
 * Shows a confirmation page after a withdrawal, putting the amount and bank name from the
 * launching Intent's "money" and "bank" string extras into views bound by the xutils annotations.
 * The complete button does not close the page itself. It sends the broadcastBackPage tag,
 * onBroadcastMessage matches that tag and calls onBackPressed, and that runs the base back
 * handling and then the horizontal slide animation.
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivovel.enumerate.AnimationType;
import com.mivovel.view.Button;
import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

@ContentView(R.layout.activity_withdraw_successful)
public class WithdrawSuccessfulActivity extends BASEActivity {

    /**
     * Tag string shared by sendBroadcastMessage and the switch in onBroadcastMessage; it must stay
     * a compile-time constant to serve as a case label.
     */
    public final static String broadcastBackPage = "broadcast_back_page";

    @ViewInject(R.id.complete)
    private Button completeButton;
    @ViewInject(R.id.apply_withdraw_count)
    private TextView withdrawCountView;
    @ViewInject(R.id.apply_bank_cards_name)
    private TextView bankCardsNameView;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setSlideBack(true);
        setTitle(getResources().getString(R.string.withdraw_details));
        setDefaultBroadcastTag(WithdrawSuccessfulActivity.class.getName());

        // getStringExtra returns null when the caller left out the key or stored a value that is
        // not a String.
        String bankCardsName = getIntent().getStringExtra("bank");
        String withdrawCount = getIntent().getStringExtra("money");
        withdrawCountView.setText(withdrawCount);
        bankCardsNameView.setText(bankCardsName);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawSuccessfulActivity.this.sendBroadcastMessage(broadcastBackPage);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String tag) {
        super.onBroadcastMessage(context, intent, tag);
        switch (tag){
            case broadcastBackPage:
                onBackPressed();
                break;
        }
    }
}
