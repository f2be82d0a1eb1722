package com.tormeria.mylibrary.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One heart rate reading: a band packet (live 0x84 or stored 0x51/0x11) or a row of the server's
 * heartrateList, whose fields are heartrate and create_time. Sorting puts the newest first.
 */
public class HeartRateBean implements Serializable, Comparable<HeartRateBean> {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private int heartrate;
    private String create_time;
    private long timeInMillis;

    public HeartRateBean() {
    }

    public HeartRateBean(int heartRate, long timeInMillis) {
        this.heartrate = heartRate;
        this.timeInMillis = timeInMillis;
        this.create_time = new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(timeInMillis));
    }

    public int getHeartRate() {
        return heartrate;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Server rows carry only create_time, so the time is parsed from it then; an unreadable text
     * gives 0.
     */
    public long getTimeInMillis() {
        if (timeInMillis == 0 && create_time != null) {
            try {
                timeInMillis = new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(create_time).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }
        return timeInMillis;
    }

    @Override
    public int compareTo(HeartRateBean other) {
        return Long.compare(other.getTimeInMillis(), getTimeInMillis());
    }
}
