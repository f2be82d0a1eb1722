package com.alnolin.train.bean;

import android.text.TextUtils;

import com.ralrolor.projectframe.util.DateUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.io.Serializable;

/**
 * One night of sleep: minutes asleep, deep and light, for the day "date" (yyyyMMdd). It is a row of
 * the server's "sleepList" or the sum of the band's sleep segments of one day. Sorted newest first.
 */
public class SleepBean implements Serializable, Comparable<SleepBean> {
    private int sleeptime;// 睡眠时长（分钟）
    private int deepsleep;// 深睡（分钟）
    private int lightsleep;// 浅睡（分钟）
    private String date;// yyyyMMdd
    private String time;// 显示时间
    /**
     * Server time "yyyy-MM-dd HH:mm:ss" (or millis as text).
     */
    private String create_time;

    public int getSleepTime() {
        return sleeptime;
    }

    public void setSleepTime(int sleeptime) {
        this.sleeptime = sleeptime;
    }

    public int getDeepsleep() {
        return deepsleep;
    }

    public void setDeepsleep(int deepsleep) {
        this.deepsleep = deepsleep;
    }

    public int getLightsleep() {
        return lightsleep;
    }

    public void setLightsleep(int lightsleep) {
        this.lightsleep = lightsleep;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The display time; a server row has none, so its create_time is shown.
     */
    public String getTime() {
        return TextUtils.isEmpty(time) ? create_time : time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Milliseconds of create_time; a band-made day (no create_time) gives noon of its date.
     */
    public long getCreate_time() {
        if (!TextUtils.isEmpty(create_time)) {
            if (TextUtils.isDigitsOnly(create_time)) {
                return NumberUtils.parseLong(create_time);
            }
            return DateUtils.toMillis(create_time, "yyyy-MM-dd HH:mm:ss");
        }
        return DateUtils.toMillis(date + " 12:00:00", "yyyyMMdd HH:mm:ss");
    }

    @Override
    public int compareTo(SleepBean other) {
        return Long.compare(other.getCreate_time(), getCreate_time());
    }
}
