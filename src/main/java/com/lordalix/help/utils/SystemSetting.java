/*
 * Derives a window animation duration from the context held by BaseData and the global settings.
 */
package com.lordalix.help.utils;

import android.content.Context;
import android.provider.Settings;

import com.mivovel.bean.BaseData;

/**
 * 系统设置
 */
public class SystemSetting {

    /**
     * 窗口动画时长(毫秒): 系统的中等动画时长乘以开发者选项中的窗口动画缩放
     */
    public static int getWindowAnimationDuration() {
        Context context = BaseData.get().getContext();
        // A missing setting reads as 1.0, and a scale of 0 gives 0 ms. If the base time were 400
        // ms, a scale of 0.5 would give 200.
        float scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE, 1.0f);
        return (int) (context.getResources().getInteger(android.R.integer.config_mediumAnimTime) * scale);
    }
}
