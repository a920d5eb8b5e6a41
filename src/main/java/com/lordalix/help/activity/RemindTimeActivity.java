/*
 * Lets the user pick a reminder time window of 15 minutes, 30 minutes or 1 hour and keeps the pick
 * in the "time" preferences file. onViewCreated restores the saved pick with loadChoice before
 * binding the listener, so restoring never triggers a save or closes the page. Choosing an option
 * stores its minute count as the only key, sends the option's text back under "content" with
 * RESULT_OK and closes. The back arrow and back key send "text" instead.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.mivovel.enumerate.AnimationType;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

/**
 * 申请提醒-提醒时间区间设定页
 */
@ContentView(R.layout.activity_remind_time)
public class RemindTimeActivity extends BASEActivity {

    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;

    /**
     * Text of the chosen option; it remains null if the checked id is none of the three handled
     * ids.
     */
    private String selectedText = null;

    @Override
    protected void onCreatePre(Bundle bundle) {
        super.onCreatePre(bundle);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        super.onViewCreated(bundle);
        setTitle(getResources().getString(R.string.remind_time));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        loadChoice();
        bindListener();
    }

    /**
     * Item中监听事件
     */
    private void bindListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The hour option is stored under key "60", so all keys are minute counts: "15",
                // "30", "60".
                switch (checkedId){
                    case R.id.minutes_15:
                        saveChoice("15", true);
                        selectedText = getResources().getString(R.string.minutes_15);
                        break;
                    case R.id.minutes_30:
                        saveChoice("30", true);
                        selectedText = getResources().getString(R.string.minutes_30);
                        break;
                    case R.id.hour_1:
                        saveChoice("60", true);
                        selectedText = getResources().getString(R.string.hours_1);
                        break;
                }
                // Runs for every change, so one tap returns the result and leaves the page.
                Intent intent = new Intent();
                intent.putExtra("content", selectedText);
                setResult(RESULT_OK, intent);
                onBackPressed();
                animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
            }
        });
    }

    /**
     * 保存Item中的选择参数
     */
    private void saveChoice(String key, boolean flag) {
        SharedPreferences sp = getSharedPreferences("time", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Clearing and committing before the put leaves exactly one stored key, which loadChoice
        // relies on to restore a single button.
        edit.clear().commit();
        edit.putBoolean(key, flag);
        edit.commit();
    }

    /**
     * 获取Item选中参数
     */
    private void loadChoice() {
        SharedPreferences sp = getSharedPreferences("time", MODE_PRIVATE);
        // Each missing key reads as false; with nothing saved, no button is checked.
        boolean hour1 = sp.getBoolean("60", false);
        boolean minutes30 = sp.getBoolean("30", false);
        boolean minutes15 = sp.getBoolean("15", false);

        // Checked from longest to shortest, so "60" wins if more than one flag were set.
        if (hour1){
            radioGroup.check(R.id.hour_1);
        } else if(minutes30){
            radioGroup.check(R.id.minutes_30);
        } else if(minutes15){
            radioGroup.check(R.id.minutes_15);
        }
    }

    @Override
    public void onBackClick(View v) {
        Intent intent = new Intent();
        // The fixed string "text" is returned whether or not an option was picked.
        intent.putExtra("content", "text");
        setResult(RESULT_OK, intent);
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
        super.onBackClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted and consumed; it sets the same result as onBackClick
        // before closing.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        intent.putExtra("content", "text");
        setResult(RESULT_OK, intent);
        onBackPressed();
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
        return true;
    }
}
