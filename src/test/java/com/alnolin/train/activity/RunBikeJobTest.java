/*
 * Runs one ride end to end against the stubbed bike. It installs the bike, opens the ride screen
 * and feeds a pedalling speed. It then presses reset on the right tab and checks both the command
 * the bike received and the sport record saved to the backend.
 */
package com.alnolin.train.activity;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Ride a connected spinning bike, then reset it from the right tab, which saves the ride. */
@RunWith(RobolectricTestRunner.class)
public class RunBikeJobTest {

    @Test
    public void rideIsShownAndSavedOnReset() throws Exception {
        TrainTests.login("13800000003");
        FitnessMachine bike = DeviceSteps.install(FitnessMachine.Kind.BIKE, "A4:C1:38:00:00:02");
        View root = DeviceSteps.open(bike, RunBikeActivity.class).getWindow().getDecorView();
        // A null result means the connecting text is gone, so the stub was connected by the time
        // the screen finished opening.
        assertNull("still connecting", TrainTests.find(root, "正在连接设备…"));

        bike.pedal(2000);       // 20 km/h
        idle(15);
        // The screen shows the speed with two decimals, so the pedalled 2000 appears as 20.00.
        TrainTests.waitText(root, "20.00");

        root.findViewById(R.id.CommonTab_Right).performClick();
        ((View) TrainTests.waitText(root, "重置设备").getParent()).performClick();
        idle(2);
        // The newest command the bike received is the reset, checked by its bytes 5 and 6.
        byte[] reset = last(bike);
        assertEquals(0x11, reset[5]);
        assertEquals(0, reset[6]);

        Map<String, Object> saved = DeviceSteps.newestSport("智能单车");
        assertEquals("0", String.valueOf(saved.get("type")));
    }
}
