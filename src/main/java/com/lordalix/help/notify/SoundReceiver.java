/*
 * Plays the user's chosen message bell when a "broadcast_sound" broadcast arrives. onReceive
 * stores the context and calls loadSound. loadSound replaces any earlier SoundPool, picks a sound
 * resource from the bell preference and loads it. The load-complete listener then calls playSound,
 * which plays the sound at the current music-stream volume.
 */
package com.lordalix.help.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mivovel.bean.BaseData;
import com.lordalix.help.APP;
import com.lordalix.help.R;

import java.util.HashMap;
import java.util.Map;

public class SoundReceiver extends BroadcastReceiver {
    private Context context;
    private Map<Integer, Integer> soundIds;
    private SoundPool soundPool;
    /**
     * Static so that the pool created for one broadcast can be released when the next one arrives,
     * even on another receiver instance.
     */
    private static SoundPool lastSoundPool;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("broadcast_sound")) {
            this.context = context;
            loadSound();
        }
    }

    public void loadSound() {
        int resId = R.raw.bolanggu;
        if (lastSoundPool != null) {
            lastSoundPool.release();
        }
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        lastSoundPool = soundPool;
        soundIds = new HashMap<Integer, Integer>();
        SharedPreferences mPreferences = APP.switchNoticePrefs;
        // When the notice switch is off (it defaults to on), nothing is loaded, so nothing plays.
        boolean status = mPreferences.getBoolean("status", true);
        SharedPreferences mPreferences1;
        String defaultVlue;
        String value;
        if (status) {
            mPreferences1 = APP.msgBellPrefs;
            defaultVlue = BaseData.get().getContext().getResources().getString(R.string.bell_rattle);
            value = mPreferences1.getString("bell", defaultVlue);
            // The rattle bell, an empty value or any unknown name keeps the default bolanggu
            // sound; only the ding-dong and running-water names switch the resource.
            if (value != null && !"".equals(value)
                    && !value.equals(BaseData.get().getContext().getResources().getString(R.string.bell_rattle))) {
                if (value.equals(BaseData.get().getContext().getResources().getString(R.string.bell_ding_dong))) {
                    resId = R.raw.dingdong;
                } else if (value.equals(BaseData.get().getContext().getResources().getString(R.string.bell_running_water))) {
                    resId = R.raw.liushui;
                }
            }

            soundPool.load(context, resId, 1);

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundIds.put(1, sampleId);
                    playSound(soundIds.get(1));
                }
            });
        }
    }

    public int playSound(int sound) {
        AudioManager mgr = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        float stramMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float stramVolumn = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume is the current step over the maximum, e.g. 6 of 15 gives 0.4 for both channels; a
        // loop value of 1 plays the sample twice.
        float v = stramVolumn / stramMax;
        return soundPool.play(sound, v, v, 1, 1, 1f);
    }

}
