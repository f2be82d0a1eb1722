package com.alnolin.train.bean;

import java.io.Serializable;

/**
 * Figures of an outdoor run, walk or ride tracked by the phone: RuningFragment fills it every
 * second, RuningActivity hands it to RunMapFragment for the map card and the final report.
 */
public class RunData implements Serializable {
    private int distance;// 距离（米）
    private int time;// 用时（秒）
    private int currPeiSu;// 当前配速（秒/公里）
    private float currSpeed;// 当前时速（公里/小时）
    private float calorie;// 消耗（千卡）
    private int stepNum;// 步数

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCurrPeiSu() {
        return currPeiSu;
    }

    public void setCurrPeiSu(int currPeiSu) {
        this.currPeiSu = currPeiSu;
    }

    public float getCurrSpeed() {
        return currSpeed;
    }

    public void setCurrSpeed(float currSpeed) {
        this.currSpeed = currSpeed;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }
}
