/*
 * Feeds the stubbed band a night of sleep and a blood pressure reading, then checks the list
 * screens and the backend. Sleep is verified by polling the backend's sleep list until the upload
 * made on a background thread shows up. Pressure is verified on the gauge, then again in the
 * history of a freshly opened screen. A second test drives the pressure screen through pause,
 * stop, restart and resume to check that the measuring countdown still ends with a stop command to
 * the band.
 */
package com.alnolin.train.activity;

import android.view.View;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.ralrolor.projectframe.util.MapUtils;
import com.alnolin.train.widget.DashboardView;
import com.cyrenex.app.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.band.Wristband;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;

/** Last night's sleep and a blood pressure reading come from the band, show and are saved. */
@RunWith(RobolectricTestRunner.class)
public class SleepBloodJobTest {

    @Test
    public void bandSleepAndPressureAreShownAndSaved() throws Exception {
        TrainTests.login("13800000003");
        Wristband band = DeviceSteps.band(true);
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DAY_OF_MONTH, -1);
        night.set(Calendar.HOUR_OF_DAY, 23);
        // The night begins at 23:00 the day before, so both segments fall into last night.
        night.set(Calendar.MINUTE, 0);
        band.addSleepSegment(night.getTimeInMillis(), 1, 480);          // 8 hours asleep
        // Durations are in minutes: 480 is the whole night and 120 the deep part, starting an hour
        // after sleep began.
        band.addSleepSegment(night.getTimeInMillis() + 3600000L, 2, 120); // 2 of them deep

        SleepListActivity sleep = Robolectric.buildActivity(SleepListActivity.class).setup().visible().get();
        View root = sleep.getWindow().getDecorView();
        idle(3);
        TrainTests.waitText(root, "良好");
        HashMap<String, Object> page = new HashMap<>();
        page.put("page", 1);
        // The list holds the newest poll result at index 0 so the lambda can hand it out. Each
        // poll adds to the front.
        List<List<Map<String, Object>>> saved = new ArrayList<>();
        TestBackend.idleUntil(() -> {      // the night goes up on a background thread
            try {
                saved.add(0, MapUtils.getList(
                        DeviceSteps.fetch("https://api.sportapp.example/sportapp/sportring/sleepList", page), "sleepList"));
            } catch (InterruptedException e) {
                // Wrapped because the polling lambda can't throw a checked exception.
                throw new IllegalStateException(e);
            }
            return !saved.get(0).isEmpty();
        });
        // The saved night carries the band's full 480 minutes, not just the deep segment.
        assertEquals("480", String.valueOf(saved.get(0).get(0).get("sleeptime")));

        BloodPressureListActivity pressure = Robolectric.buildActivity(BloodPressureListActivity.class).setup().visible().get();
        root = pressure.getWindow().getDecorView();
        // Tapping the single-measure button asks the band for one reading, which the stub answers.
        TrainTests.waitText(root, "单次测量").performClick();
        idle(2);
        DashboardView gauge = root.findViewById(R.id.view);
        assertEquals(120, gauge.getHigh());
        assertEquals(80, gauge.getLow());
        // the reading was saved: the history lists it when the screen opens again
        pressure = Robolectric.buildActivity(BloodPressureListActivity.class).setup().visible().get();
        TrainTests.waitText(pressure.getWindow().getDecorView(), "120/80mmHg");
    }

    @Test
    public void pressureCountdownGoesOnAfterTheScreenComesBack() throws Exception {
        TrainTests.login("13800000003");
        Wristband band = DeviceSteps.band(true);
        // The controller is kept so the lifecycle can be driven step by step.
        ActivityController<BloodPressureListActivity> screen = Robolectric.buildActivity(BloodPressureListActivity.class).setup().visible();
        TrainTests.waitText(screen.get().getWindow().getDecorView(), "单次测量").performClick();
        idle(2);
        screen.pause().stop();          // the user looks at another app for a while
        idle(10);
        // The screen returns through restart and resume, the normal way back from the background.
        screen.restart().resume();
        // Ten seconds away plus 65 after returning are enough for the countdown to run out, but
        // only if it kept going across the stop.
        idle(65);
        // The band's newest command must be the one-shot pressure command ended with byte 6 at 0.
        int[] stop = band.getCommands().get(band.getCommands().size() - 1);
        assertEquals(0x21, stop[5]);    // one-shot pressure
        assertEquals(0, stop[6]);       // ended when the countdown ran out
    }
}
