package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static com.alnolin.train.activity.DeviceSteps.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 23: record a rowing workout from the BLE rowing machine, then reset the machine. */
@RunWith(RobolectricTestRunner.class)
public class RowingJobTest {

    @Test
    public void strokesAndDistanceShowAndResetReachesTheMachine() throws Exception {
        TrainTests.login("13800000001");
        FitnessMachine rower = DeviceSteps.install(FitnessMachine.Kind.ROWER, "A4:C1:38:00:00:03");
        // the boat is picked by name; its address is both id and link address
        HashMap<String, Object> params = new HashMap<>();
        params.put("macType", "ZTsmartBoat");
        params.put("macId", rower.device.getAddress());
        params.put("ads", rower.device.getAddress());
        RowingActivity screen = Robolectric.buildActivity(RowingActivity.class,
                new Intent().putExtra("intent_bean", params)).setup().visible().get();
        View root = screen.getWindow().getDecorView();

        idle(21);
        TrainTests.waitText(root, "10");        // strokes: one every 2 s
        TrainTests.waitText(root, "0.05");      // 50 m
        assertTrue(root.findViewById(R.id.CommonTab_RG).isShown());

        root.findViewById(R.id.CommonTab_Right).performClick();
        ((View) TrainTests.waitText(root, "重置设备").getParent()).performClick();
        idle(2);
        byte[] reset = last(rower);
        assertEquals(19, reset.length);
        assertEquals(0x0B, reset[0]);
        assertEquals(0x7F, reset[18]);
    }
}
