package cn.jpush.android.model;

import java.io.Serializable;

/**
 * When the scheduled job runs: its period in milliseconds.
 */
public class ScheduleConfig implements Serializable {
    public long periodMillis;
}
