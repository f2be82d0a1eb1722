package com.tormeria.mylibrary.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One sleep segment from the band (packet 0x52): when it began, its kind (1 sleep, 2 deep sleep)
 * and how many minutes it lasted.
 */
public class SleepData {
    private final long timestamp;
    private final int sleepType;
    private final int minutes;

    public SleepData(long timestamp, int sleepType, int minutes) {
        this.timestamp = timestamp;
        this.sleepType = sleepType;
        this.minutes = minutes;
    }

    /**
     * The day the segment began, as yyyyMMdd.
     */
    public String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(timestamp));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSleepType() {
        return sleepType;
    }

    public int getMinutes() {
        return minutes;
    }

    @Override
    public String toString() {
        return "SleepData{date=" + getDate() + ", timestamp=" + timestamp + ", sleepType=" + sleepType
                + ", minutes=" + minutes + "}";
    }
}
