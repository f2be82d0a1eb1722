package com.alnolin.train.callback;

import android.os.Bundle;

/**
 * What a page of a device-training screen asks of its host activity. The host swaps its pages
 * (switchFragment), leaves the screen (close, onBack) and drives the machine; hosts that cannot
 * change speed, incline, voice or the run state leave those calls as they are.
 */
public interface FragmentNavigator {

    /**
     * Replaces the page tagged fromTag with the page tagged toTag, handing it args (may be null).
     */
    void switchFragment(String fromTag, String toTag, Bundle args);

    /**
     * Ends the training and closes the screen.
     */
    void close();

    /**
     * Back from the current page.
     */
    void onBack();

    /**
     * One step faster (up) or slower.
     */
    default void changeSpeed(boolean up) {
    }

    /**
     * One step steeper (up) or flatter.
     */
    default void changeIncline(boolean up) {
    }

    /**
     * Voice prompts on or off.
     */
    default void onVoiceSwitch(boolean on) {
    }

    /**
     * Starts (true) or stops the machine.
     */
    default void switchRun(boolean start) {
    }

    /**
     * Resets the machine; keepData keeps the figures shown so far.
     */
    default void onReset(boolean keepData) {
    }

    /**
     * Another name the map pages use for switchRun.
     */
    default void setRunning(boolean start) {
        switchRun(start);
    }

    /**
     * Another name the team pages use for switchFragment.
     */
    default void navigate(String fromTag, String toTag, Bundle args) {
        switchFragment(fromTag, toTag, args);
    }
}
