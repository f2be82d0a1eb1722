/*
 * Two tests, one for each rower type. Each installs a FitnessMachine, opens its activity through
 * DeviceSteps and drives it with pedal and idle. The boat test also checks the reset frame sent
 * from the right tab, and it stores the workout by leaving the screen. The flag-frame test stores
 * the workout when pedalling drops to zero. Both read back the newest saved sport by its name and
 * compare its distance and duration.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.view.View;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static com.alnolin.train.activity.DeviceSteps.last;
import static com.alnolin.train.activity.LapTreadmillJobTest.confirm;
import static com.alnolin.train.activity.LapTreadmillJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record a rowing workout from the BLE rowing boat and from the flag-frame rower. */
@RunWith(RobolectricTestRunner.class)
public class RowingJobTest {

    @Test
    public void boatStrokesAndDistanceShowAndClosingStoresTheWorkout() throws Exception {
        TrainTests.login("13800000003");
        FitnessMachine boat = DeviceSteps.install(FitnessMachine.Kind.ROWER, "A4:C1:38:00:00:03");
        RowingActivity screen = DeviceSteps.open(boat, RowingActivity.class);
        View root = screen.getWindow().getDecorView();

        // The reset action sits on the right tab, and the left tab is selected again before any
        // live figures are read.
        root.findViewById(R.id.CommonTab_Right).performClick();
        ((View) TrainTests.waitText(root, "重置设备").getParent()).performClick();
        idle(1);
        // last returns the newest frame sent to the boat, here the reset command whose length and
        // end bytes are checked.
        byte[] reset = last(boat);
        assertEquals(19, reset.length);
        assertEquals(0x0B, reset[0]);
        assertEquals(0x7F, reset[18]);
        root.findViewById(R.id.CommonTab_Left).performClick();

        boat.pedal(900);        // 9 km/h: 2.5 m/s, a stroke every 2 s
        // Worked numbers: 2.5 m/s for 20 s is 50 m, which shows as 0.05 and is saved as distance
        // 50; one stroke every 2 s gives 10 strokes.
        idle(20);
        TrainTests.waitText(root, "10");        // strokes
        assertEquals("0.05", text(root, R.id.distanceTv));
        assertEquals("9.0", text(root, R.id.speedTv));
        assertTrue(root.findViewById(R.id.CommonTab_RG).isShown());

        // leaving without the overlay permission: refused, the app offers to close the link and keeps the workout
        screen.onBackPressed();
        // The permission request goes out as a started-for-result intent, so the refusal is fed
        // back by hand using that same intent.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        confirm();
        Map<String, Object> saved = DeviceSteps.newestSport("划船机");
        assertEquals("50", String.valueOf(saved.get("distance")));
        assertEquals("20", String.valueOf(saved.get("duration_time")));
    }

    @Test
    public void flagFrameRowerWorkoutIsStoredWhenTheRowingEnds() throws Exception {
        TrainTests.login("13800000003");
        FitnessMachine rower = DeviceSteps.install(FitnessMachine.Kind.FLAG_ROWER, "A4:C1:38:00:00:05");
        View root = DeviceSteps.open(rower, RowingActivity2.class).getWindow().getDecorView();

        rower.pedal(1200);      // 12 km/h
        idle(30);
        assertEquals("12.00", text(root, R.id.speedTv));
        assertEquals("30s", text(root, R.id.timeTv));

        // Dropping the pedal rate to zero ends the rowing, and that alone stores the workout; this
        // screen is never left.
        rower.pedal(0);
        idle(2);
        Map<String, Object> saved = DeviceSteps.newestSport("水阻划船机");
        assertEquals("30", String.valueOf(saved.get("duration_time")));
        // 30 s at 3.33 m a second is 99.9 m, and the stored distance reads 99.
        assertEquals("99", String.valueOf(saved.get("distance")));     // 3.33 m a second
    }
}
