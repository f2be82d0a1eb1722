package com.tormeria.mylibrary.model;

/**
 * A blood oxygen result (packet 0x31/0x11 or 0x31/0x12) in percent; 0 means the band could not
 * measure.
 */
public class BloodOxygenInfo {
    private final int bloodOxygen;
    private final long timeInMillis;

    public BloodOxygenInfo(int bloodOxygen, long timeInMillis) {
        this.bloodOxygen = bloodOxygen;
        this.timeInMillis = timeInMillis;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
