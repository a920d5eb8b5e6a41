/*
 * Settings screen for task reminders: an on/off switch, lead time, bell and repeat interval. Each
 * value lives in its own SharedPreferences file ("switch", "remind_time", "remind_bell",
 * "remind_interval"), and TaskClockOpenActivity reads those same files. remind_intervalInit fills
 * the labels and creates the editors. Each row opens a picker activity under its own request code.
 * onActivityResult writes the returned "content" string into the matching label and file.
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;

/**
 * 任务闹钟设置
 */
@ContentView(R.layout.activity_alarm_clock)
public class TaskClockActivity extends BASEActivity {
    //请求码
    public static final int REQUEST_CODE_REMIND_TIME = 3001;
    public static final int REQUEST_CODE_REMIND_INTERVAL = 3002;
    public static final int REQUEST_CODE_REMIND_BELL = 3003;

    @ViewInject(R.id.switch_clock)
    private Switch switch_clock;
    @ViewInject(R.id.click_remind_bell)
    private LinearLayout click_remind_bell;
    @ViewInject(R.id.click_remind_time)
    private LinearLayout click_remind_time;
    @ViewInject(R.id.click_remind_interval)
    private LinearLayout click_remind_interval;
    @ViewInject(R.id.remind_time)
    private TextView remind_time;
    @ViewInject(R.id.remind_bell)
    private TextView remind_bell;
    @ViewInject(R.id.remind_interval)
    private TextView remind_interval;

    /**
     * The editors are created in remind_intervalInit and used in onActivityResult, so that init
     * must run before any picker result arrives.
     */
    private SharedPreferences.Editor timeEdit;
    private SharedPreferences timePref;

    private SharedPreferences.Editor bellEdit;
    private SharedPreferences bellPref;

    private SharedPreferences.Editor intervalEdit;
    private SharedPreferences intervalPref;

    private SharedPreferences.Editor switchEdit;
    private SharedPreferences switchPref;

    private int result1;
    private int result2;
    private int result3;

    /**
     * The last string each picker returned, kept only between reading the result and saving it.
     */
    private String time_content = null;
    private String bell_content = null;
    private String interval_content = null;


    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        setSlideBack(true);
        setTitle(getResources().getString(R.string.clock));
        setDefaultBroadcastTag(TaskClockActivity.class.getName());
        setBackDrawable(getResources().getDrawable(R.drawable.back));

        click_remind_bell.setOnClickListener(this);
        click_remind_time.setOnClickListener(this);
        click_remind_interval.setOnClickListener(this);

        // The listener is attached before remind_intervalInit calls setChecked, so restoring a
        // changed state can fire it and write the same value back.
        switch_clock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSwitchState("status", isChecked);
            }
        });

        remind_intervalInit();//闹钟参数配置
    }

    //保存开关状态
    private void saveSwitchState(String type, boolean datastate) {
        // The committed clear() drops every key in "switch" first, so the file ends holding only
        // the key written here.
        SharedPreferences.Editor edit = getSharedPreferences("switch", Context.MODE_PRIVATE).edit();
        edit.clear().commit();
        edit.putBoolean(type, datastate);
        edit.commit();
    }

    /**
     * 广播
     */
    @Override
    public void onBroadcastMessage(Context Context, Intent intent, String message) {
        super.onBroadcastMessage(Context, intent, message);
        switch (message) {
            case "login_broadcast":
                break;
            case "login_out_broadcast":
                break;
            default:
                break;
        }
    }

    /**
     * //闹钟参数配置
     */
    private void remind_intervalInit() {
        switchPref = getSharedPreferences("switch", Context.MODE_PRIVATE);
        switchEdit = switchPref.edit();

        //配置提醒开关按钮
        boolean check = switchPref.getBoolean("status", true);
        // "status" defaults to true, so reminders start switched on until the user turns them off.
        if (check) {
            switch_clock.setChecked(true);
        } else {
            switch_clock.setChecked(false);
        }

        //配置默认的提醒时间
        timePref = getSharedPreferences("remind_time", Context.MODE_PRIVATE);
        timeEdit = timePref.edit();
        // Each default string is shown until the user picks a value; nothing is written to the
        // file until then.
        String timevalue = timePref.getString("time", getResources().getString(R.string.minutes_fifteen));
        if (timevalue != null) {
            remind_time.setText(timevalue);
        }

        ////配置默认的提醒铃声
        bellPref = getSharedPreferences("remind_bell", Context.MODE_PRIVATE);
        bellEdit = bellPref.edit();
        String bellvalue = bellPref.getString("bell", getResources().getString(R.string.bell_rattle));
        if (bellvalue != null) {
            remind_bell.setText(bellvalue);
        }

        ////配置默认的提醒间隔
        intervalPref = getSharedPreferences("remind_interval", Context.MODE_PRIVATE);
        intervalEdit = intervalPref.edit();
        String intervalvalue = intervalPref.getString("interval", getResources().getString(R.string.minutes_five));
        if (intervalvalue != null) {
            remind_interval.setText(intervalvalue);
        }

    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    /**
     * 跳转到下一个界面
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each row's request code tells onActivityResult which label and preference file to
        // update.
        switch (v.getId()) {
            case R.id.click_remind_bell:
                Intent intent3 = new Intent(TaskClockActivity.this, RemindBellActivity.class);
                startActivityForResult(intent3, REQUEST_CODE_REMIND_BELL);
                break;
            case R.id.click_remind_time:
                Intent intent = new Intent(TaskClockActivity.this, RemindTimeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REMIND_TIME);
                break;
            case R.id.click_remind_interval:
                Intent intent2 = new Intent(TaskClockActivity.this, RemindIntervalActivity.class);
                startActivityForResult(intent2, REQUEST_CODE_REMIND_INTERVAL);
                break;
        }
    }

    /**
     * 回调函数，接受从其它Activity返回过来的数据
     * requestCode请求码
     * resultCode 响应码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_REMIND_TIME:
                //传过来的值
                time_content = data.getStringExtra("content");
                if (!time_content.equals("text")) {
                    remind_time.setText(time_content);
                    // The clear is committed before the put, so the "remind_time" file keeps only
                    // the new "time" value. The interval and bell branches repeat this pattern.
                    timeEdit.clear().commit();
                    timeEdit.putString("time", time_content);
                    timeEdit.commit();
                }
                break;
            case REQUEST_CODE_REMIND_INTERVAL:
                interval_content = data.getStringExtra("content");
                if (!interval_content.equals("text")) {
                    remind_interval.setText(interval_content);
                    intervalEdit.clear().commit();
                    intervalEdit.putString("interval", interval_content);
                    intervalEdit.commit();
                }
                break;
            case REQUEST_CODE_REMIND_BELL:
                bell_content = data.getStringExtra("content");
                if (!bell_content.equals("text")) {
                    remind_bell.setText(bell_content);
                    bellEdit.clear().commit();
                    bellEdit.putString("bell", bell_content);
                    bellEdit.commit();
                }
                break;
        }
    }


}
