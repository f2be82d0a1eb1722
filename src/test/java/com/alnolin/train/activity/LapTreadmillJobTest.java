package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.train.R;

import com.alnolin.train.TrainTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubs.device.LapCounter;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 24: the older single-screen workout on a lap-counting treadmill; its close button saves the session. */
@RunWith(RobolectricTestRunner.class)
public class LapTreadmillJobTest {

    @Test
    public void lapsMakeDistanceAndCloseSavesTheRun() throws Exception {
        TrainTests.login("13800000003");
        DeviceSteps.install(stubs.device.FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:09");   // fresh managers
        LapCounter treadmill = LapCounter.install("A4:C1:38:00:00:04");
        HashMap<String, Object> params = new HashMap<>();
        params.put("macId", "A4C138000004");
        params.put("macType", "btMBH2");
        params.put("ads", treadmill.name);
        params.put("panelNum", "128");
        params.put("circle_distance", "400");      // what getPanelNum gave the scan screen
        params.put("circle_calorie", "30");
        TrainRun2Activity screen = Robolectric.buildActivity(TrainRun2Activity.class,
                new Intent().putExtra("intent_bean", params)).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        idle(2);

        treadmill.run(1);
        idle(10);
        // one lap of 400 m in each second run
        String time = ((TextView) root.findViewById(R.id.timeTv)).getText().toString();
        int seconds = Integer.parseInt(time.substring(6));
        assertEquals(String.format("%.2f", seconds * 0.4f), ((TextView) root.findViewById(R.id.distanceTv)).getText().toString());
        assertEquals(10, seconds, 1);

        // the screen's own close button ends the session and stores it
        root.findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        assertTrue(screen.isFinishing());
        Map<String, Object> saved = DeviceSteps.newestSport("环形跑步机");
        assertEquals(String.valueOf(seconds * 400), String.valueOf(saved.get("distance")));
    }
}
