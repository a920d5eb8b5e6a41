/*
 * Shows the latest task-money income notice for the current session, or a placeholder message when
 * the session reports none. On view creation it sets the title and back icon, then asks
 * SessionManager whether task money exists; if so it reads the amount, type, place and income time
 * from Account and swaps the placeholder for the detail layout.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mivovel.io.StringUtils;
import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.bean.Account;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.utils.HUtils;

/**
 * 账户通知
 */
@ContentView(R.layout.activity_account_notice)
public class AccountNoticeActivity extends BASEActivity {

    @ViewInject(R.id.title_name)
    private TextView titleName;

    @ViewInject(R.id.money_num)
    private TextView moneyNum;

    @ViewInject(R.id.time_content)
    private TextView timeContent;

    @ViewInject(R.id.place_content)
    private TextView placeContent;

    @ViewInject(R.id.not_content)
    private TextView notContent;

    @ViewInject(R.id.linear_acc)
    private LinearLayout accLayout;

    @ViewInject(R.id.week)
    private TextView week;

    @ViewInject(R.id.receive_msg_time)
    private TextView receiveMsgTime;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setSlideBack(true);
        setTitle(getResources().getString(R.string.account_notice));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // Both branches set both views, so exactly one of the placeholder and the detail layout is
        // visible; INVISIBLE keeps their space in the layout.
        if (SessionManager.getInstance().hasTaskMoney()) {
            Account account = Account.get();
            titleName.setText(account.getTask_money_type());
            // Prefixes the yuan sign to the raw amount, so an amount of 12.5 shows as ￥12.5.
            moneyNum.setText("￥" + account.getTask_money());
            // The same income time feeds the date text, the weekday and the receipt time, each
            // formatted by a different helper.
            timeContent.setText(HUtils.getDataToString(account.getIncome_time()));
            placeContent.setText(account.getIncome_place());
            week.setText(StringUtils.getCurrentWeek(account.getIncome_time()));
            receiveMsgTime.setText(HUtils.getTimeString(account.getIncome_time()));
            notContent.setVisibility(View.INVISIBLE);
            accLayout.setVisibility(View.VISIBLE);
        } else {
            notContent.setVisibility(View.VISIBLE);
            accLayout.setVisibility(View.INVISIBLE);
        }
    }

}
