/*
 * Runs a free outdoor run with no goal, from a helper that opens the screen and switches from the
 * map to the figures page. The first test feeds the step counter and checks the step count and
 * distance, then the auto pause after silence and the resume on the next step. The second test
 * holds the end button before any GPS fix and checks that the screen closes. The third checks that
 * the timer counts normally after a quick pause and resume. The local idle helper advances the
 * main looper by a given number of milliseconds.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.train.R;
import com.alnolin.train.activity.RuningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of a free outdoor run: steps make the distance, silence pauses, the held end button. */
@RunWith(RobolectricTestRunner.class)
public class RuningFragmentTest {

    private static RuningActivity freeRun() {
        // the spoken prompts (assets) play for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent run = new Intent(RuntimeEnvironment.getApplication(), RuningActivity.class)
                .putExtra("intent_int", 0).putExtra("intent_bean", 0).putExtra("intent_string", "");
        RuningActivity activity = Robolectric.buildActivity(RuningActivity.class, run).setup().visible().get();
        activity.findViewById(R.id.mapCloseiV).performClick();   // from the map to the figures
        // Lets the switch to the figures page settle before a test starts.
        idle(300);
        return activity;
    }

    /** A view of the figures page (the map page has views with the same ids). */
    private static View figure(RuningActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentByTag(RuningFragment.TAG).getView().findViewById(id);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void stepsMakeTheDistanceAndSilencePausesTheRun() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The counter is registered before the screen opens, so the screen can find it.
        shadowOf(sensors).addSensor(counter);
        RuningActivity activity = freeRun();
        for (int i = 0; i < 8; i++) {
            // A step counter reports a running total, so the events carry 1 through 8, not 1 each
            // time.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{i + 1}).build());
        }
        idle(2100);
        // 8 steps of 0.75 m
        assertEquals("8", ((TextView) figure(activity, R.id.numTv)).getText().toString());
        // 8 steps of 0.75 m make 6 m, which is 0.006 km and shows at two decimals as 0.01.
        assertEquals("0.01", ((TextView) figure(activity, R.id.distanceTv)).getText().toString());

        idle(11000);
        // About 11 s without new steps puts the run into its paused state.
        assertEquals(View.VISIBLE, figure(activity, R.id.pauseLayout).getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{9}).build());
        // One more step resumes the run, so the pause button returns and the paused layout hides.
        assertEquals(View.VISIBLE, figure(activity, R.id.pauseTv).getVisibility());
        assertEquals(View.GONE, figure(activity, R.id.pauseLayout).getVisibility());
    }

    @Test
    public void endingBeforeAnyFixClosesTheRunWithoutARecord() {
        RuningActivity activity = freeRun();
        // Pausing first brings up the end button.
        figure(activity, R.id.pauseTv).performClick();
        View end = figure(activity, R.id.endTv);
        long now = SystemClock.uptimeMillis();
        // Only the down event is sent and the 1.2 s idle keeps it held, so this acts as a long
        // press.
        end.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1200);
        // The dialog's left button ends the run, and with no fix received the screen just closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_LeftBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuickPauseAndResumeStillCountsOneSecondPerSecond() {
        RuningActivity activity = freeRun();
        figure(activity, R.id.pauseTv).performClick();
        figure(activity, R.id.resumeTv).performClick();
        idle(3200);
        // After 3.2 s the clock must read three seconds, neither lost nor counted twice across the
        // quick pause and resume.
        assertEquals("00:00:03", ((TextView) figure(activity, R.id.timeTv)).getText().toString());
    }
}
