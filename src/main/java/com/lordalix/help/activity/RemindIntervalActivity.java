/*
 * Lets the user pick a reminder interval of 5, 10 or 15 minutes and remembers the pick in the
 * "interval" preferences file. onViewCreated first restores the saved pick into the radio group
 * through loadChoice and only then attaches the listener, so the restored check does not save
 * anything or close the screen. A new pick overwrites the stored flag, returns its display text
 * under "content" with RESULT_OK and closes the page. Leaving by the back arrow or the back key
 * returns the literal "text" instead.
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
 * 申请提醒-提醒间隔页
 */
@ContentView(R.layout.activity_remind_interval)
public class RemindIntervalActivity extends BASEActivity {

    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;

    /**
     * Display text of the latest pick. It stays null if the checked id matches none of the three
     * cases, and is then sent as the "content" extra.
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

        setSlideBack(true);
        setTitle(getResources().getString(R.string.remind_interval));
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
                // Each case stores its minute count as the preference key; e.g. checking
                // minutes_10 writes key "10" = true.
                switch (checkedId){
                    case R.id.minutes_5:
                        saveChoice("5", true);
                        selectedText = getResources().getString(R.string.minutes_five);
                        break;
                    case R.id.minutes_10:
                        saveChoice("10", true);
                        selectedText = getResources().getString(R.string.minutes_ten);
                        break;
                    case R.id.minutes_15:
                        saveChoice("15", true);
                        selectedText = getResources().getString(R.string.minutes_fifteen);
                        break;
                }
                // Runs after every checked change, so a single tap both delivers the result and
                // closes the screen.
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
        SharedPreferences sp = getSharedPreferences("interval", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The file is cleared and committed first so only one key remains; otherwise an older "5"
        // flag would outrank a newer "10" in loadChoice.
        edit.clear().commit();
        edit.putBoolean(key, flag);
        edit.commit();
    }

    /**
     * 获取Item选中参数
     */
    private void loadChoice() {
        SharedPreferences sp = getSharedPreferences("interval", MODE_PRIVATE);
        // Missing keys read as false, so on first launch no button is checked.
        boolean minutes5 = sp.getBoolean("5", false);
        boolean minutes10 = sp.getBoolean("10", false);
        boolean minutes15 = sp.getBoolean("15", false);

        // The order of these checks decides which button wins if several flags were true.
        if (minutes5){
            radioGroup.check(R.id.minutes_5);
        } else if(minutes10){
            radioGroup.check(R.id.minutes_10);
        } else if(minutes15){
            radioGroup.check(R.id.minutes_15);
        }
    }

    @Override
    public void onBackClick(View v) {
        Intent intent = new Intent();
        // Returns the literal "text" rather than selectedText, so the caller gets the same extra
        // whether or not a choice was made.
        intent.putExtra("content", "text");
        setResult(RESULT_OK, intent);
        animation(AnimationType.ANIMATION_ACTIVITY_HORIZONTAL_SIDE, false);
        super.onBackClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling; back is consumed (returns true) after
        // setting the same result as onBackClick.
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
