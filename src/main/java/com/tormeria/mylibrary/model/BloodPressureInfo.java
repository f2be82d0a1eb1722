package com.tormeria.mylibrary.model;

/**
 * A blood pressure result (packet 0x31/0x21 or 0x31/0x22) in mmHg; a high value of 0 means the
 * band could not measure.
 */
public class BloodPressureInfo {
    private final int bloodPressureHigh;
    private final int bloodPressureLow;
    private final long timeInMillis;

    public BloodPressureInfo(int bloodPressureHigh, int bloodPressureLow, long timeInMillis) {
        this.bloodPressureHigh = bloodPressureHigh;
        this.bloodPressureLow = bloodPressureLow;
        this.timeInMillis = timeInMillis;
    }

    public int getBloodPressureHigh() {
        return bloodPressureHigh;
    }

    public int getBloodPressureLow() {
        return bloodPressureLow;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
