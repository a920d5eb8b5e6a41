/*
 * Alarm screen shown when a task reminder fires. It animates a bell icon, shows the current time
 * and a message with the chosen lead time, and plays the chosen bell through a SoundPool. A
 * Handler replays the bell every 8 s and closes the screen once the chosen interval passes.
 * Settings come from the preference files that TaskClockActivity writes. A list of pending task
 * ids, stored under "task_id" through HUtils, is treated as a queue: its head belongs to this
 * alarm, "look task" opens it, and onDestroy drops it and saves the rest.
 */
package com.lordalix.help.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivovel.bean.BaseData;
import com.mivovel.view.TextView;
import com.lordalix.help.R;
import com.lordalix.help.utils.HUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务时间到了启动服务Activity
 */
public class TaskClockOpenActivity extends Activity implements View.OnClickListener {

    private SoundPool soundPool; // 声音池
    private Map<Integer, Integer> sounds; // 声音池中声音ID与自定义声音ID映射关系
    /**
     * Replaced on every replay, so close_bell stops only the most recently started stream.
     */
    private int streamId; // 当前播放的流ID，0表示尚未播放
    /**
     * Minutes shown in the message; it stays 0 when the stored time matches none of the three
     * strings compared.
     */
    private int choseTime;//距选中的时间差
    private int bellSource;//铃声资源
    /**
     * Milliseconds before message 0 closes the screen.
     */
    private int intervalTime; //循环时间间隔
    private TextView content;
    private ArrayList<HashMap<String, String>> taskIdList;//任务ID数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_clock_open);
        findViewById(R.id.close_bell).setOnClickListener(this);
        findViewById(R.id.close_clock).setOnClickListener(this);
        findViewById(R.id.look_task).setOnClickListener(this);
        content = (TextView) findViewById(R.id.content);
        ImageView iamge = (ImageView) findViewById(R.id.image);
        // The cast requires the layout's image to hold an AnimationDrawable.
        AnimationDrawable bell = (AnimationDrawable) iamge.getDrawable();
        bell.start();
        // Uses a 24-hour clock, e.g. 14:05.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        String time = simpleTimeFormat.format(date);
        TextView currentTime = (TextView) findViewById(R.id.current_time);
        currentTime.setText(time);
        // 实例化SoundPool
        // 第一个参数maxStreams，表示可以同时播放多少个流
        // 第二个参数streamType，表示流的类型，一般为STREAM MUSIC(具体在AudioManager类中列出)
        // 第三个参数srcQuality，表示采样率转换质量
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        // 实例化HashMap
        sounds = new HashMap<Integer, Integer>();
        //读取相关配置
        loadRemindSettings();
        //设置展示内容
        content.setText(Html.fromHtml(getResources().getString(R.string.clock_content_before) + "<font color= '#F39801'>" + choseTime + "</font>" + getResources().getString(R.string.clock_content_after)));
        // 将声音资源文件添加到SoundPool中
        loadBellSound();
        //读取任务Id
        taskIdList = HUtils.getTaskIdPreferences(getBaseContext(), "task_id");
        // Message 0 closes the screen when the reminder interval ends. Message 1 replays the bell
        // and re-posts itself every 8 s. onDestroy removes both.
        handler.sendEmptyMessageDelayed(0, intervalTime);
        handler.sendEmptyMessageDelayed(1, 8000);
    }

    private void loadBellSound() {
        // Loading is asynchronous, so the first play happens in the completion listener rather
        // than here.
        soundPool.load(TaskClockOpenActivity.this, bellSource, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The sample is stored under key 1, the same key message 1 in the handler reads
                // for replays.
                sounds.put(1, sampleId); // 初始化声音
                int playVoice = sounds.get(1); // 播放的声音
                // A loop count of 5 plays the sound 6 times in a row.
                streamId = playBell(playVoice, 5);
            }
        });
    }

    public int playBell(int sound, int number) {
        // Plays at the music stream's current level as a 0–1 ratio; e.g. volume 6 of 15 gives 0.4
        // on both channels.
        AudioManager am = (AudioManager) getSystemService(getApplicationContext().AUDIO_SERVICE);
        // 返回当前AudioManager对象的最大音量值
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 返回当前AudioManager对象的音量值
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = volumnCurrent / audioMaxVolumn;
        return soundPool.play(sound, volumnRatio, // 左声道音量
                volumnRatio, // 右声道音量
                1, // 优先级，0为最低
                number, // 循环次数，0无不循环，-1无永远循环
                1); // 回放速度 ，该值在0.5-2.0之间， 1为正常速度
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_bell:
                soundPool.stop(streamId);//停止播放铃声
                this.finish();
                break;
            case R.id.look_task:
                //获取任务ID,并跳转到详细界面
                if (taskIdList.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.not_task_look), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, DetailsHomeActivity.class);
                    // The task id is the value of the first entry that the first map's iterator
                    // returns.
                    intent.putExtra("taskId", taskIdList.get(0).entrySet().iterator().next().getValue());
                    startActivity(intent);
                    this.finish();
                }
                break;
            case R.id.close_clock:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除第一个任务ID
        if (taskIdList.size() >= 1) {
            taskIdList.remove(0);
        }
        HUtils.setTaskIdPreferences(BaseData.get().getContext(), "task_id", taskIdList);
        soundPool.release();
        // Removing both messages ends the 8 s replay loop and the pending auto-close once the
        // activity is gone.
        handler.removeMessages(1);
        handler.removeMessages(0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                case 1:
                    streamId = playBell(sounds.get(1), 5);
                    // Re-posting itself keeps the bell repeating every 8000 ms until onDestroy
                    // removes message 1.
                    handler.sendEmptyMessageDelayed(1, 8000);
                    break;

            }
        }
    };

    //读取配置
    private void loadRemindSettings() {
        SharedPreferences timePref = getSharedPreferences("remind_time", Context.MODE_PRIVATE);
        //提醒时间
        String timevalue = timePref.getString("time", getResources().getString(R.string.minutes_15));

        SharedPreferences bellPref = getSharedPreferences("remind_bell", Context.MODE_PRIVATE);
        //提醒铃声
        String bellvalue = bellPref.getString("bell", getResources().getString(R.string.bell_rattle));

        SharedPreferences intervalPref = getSharedPreferences("remind_interval", Context.MODE_PRIVATE);
        //提醒间隔
        String intervalvalue = intervalPref.getString("interval", getResources().getString(R.string.minutes_five));

        //设置提醒时间差
        if (timevalue.equals(getResources().getString(R.string.hours_1))) {
            choseTime = 60;//之后的一小时时间差
        } else if (timevalue.equals(getResources().getString(R.string.minutes_30))) {
            choseTime = 30;//之后的半小时时间差
        } else if (timevalue.equals(getResources().getString(R.string.minutes_15))) {
            choseTime = 15;//之后的十五分钟时间差
        }

        //设置铃声资源
        if (bellvalue.equals(getResources().getString(R.string.bell_rattle))) {
            bellSource = R.raw.bolanggu;
        } else if (bellvalue.equals(getResources().getString(R.string.bell_ding_dong))) {
            bellSource = R.raw.dingdong;
        } else if (bellvalue.equals(getResources().getString(R.string.bell_running_water))) {
            bellSource = R.raw.liushui;
        }

        //设置提醒间隔
        if (intervalvalue.equals(getResources().getString(R.string.minutes_five))) {
            // 5 * 60 * 1000 = 300,000 ms; the ten- and fifteen-minute cases give 600,000 and
            // 900,000 ms.
            intervalTime = 5 * 60 * 1000;//5分钟
        } else if (intervalvalue.equals(getResources().getString(R.string.minutes_ten))) {
            intervalTime = 10 * 60 * 1000;//10分钟
        } else if (intervalvalue.equals(getResources().getString(R.string.minutes_fifteen))) {
            intervalTime = 15 * 60 * 1000;//15分钟
        }
    }
}
