package com.tormeria.mylibrary.bean;

/**
 * The band's day totals (packet 0x51/0x08): today's step count.
 */
public class StepData {
    private final int stepCount;

    public StepData(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getStepCount() {
        return stepCount;
    }
}
