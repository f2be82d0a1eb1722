package com.alnolin.commonbase.model;

/**
 * One step of a treadmill program ("menus" list): how long it runs, in seconds, and the speed and
 * incline the machine is set to for it.
 */
public class SportStep {
    private int time;
    private int speed;
    private int incline;

    public int getTime() {
        return time;
    }

    public int getSpeed() {
        return speed;
    }

    public int getIncline() {
        return incline;
    }
}
