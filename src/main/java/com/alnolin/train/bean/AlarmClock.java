package com.alnolin.train.bean;

import java.io.Serializable;

/**
 * One band alarm as kept in the server's "alarm_clock" JSON list (keys hour, minute, period,
 * isOpen, inode). period is a weekday mask: bit0 Monday ... bit6 Sunday, 0x80 once.
 */
public class AlarmClock implements Serializable {
    public String hour;
    public String minute;
    public int period;
    public int isOpen;// 1 开启
    public int inode;// 闹钟序号

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getInode() {
        return inode;
    }

    public void setInode(int inode) {
        this.inode = inode;
    }
}
