/*
 * Logs a user in, registers a step-counter sensor and starts TodayStepService, then makes it the
 * bound service for its component so the app's bind calls reach that instance. Two counter
 * readings give the day's count, which must be stored once HeartService starts and uploaded to the
 * backend after HeartService is destroyed. The second part puts a paired band back in range, opens
 * WearFitUpdataActivity, runs IniIntentService once, and lets twelve simulated seconds pass before
 * checking that the band is connected.
 */
package com.alnolin.commonbase.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.alnolin.train.activity.DeviceSteps;
import com.alnolin.train.TrainTests;
import com.alnolin.train.activity.WearFitUpdataActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.today.step.lib.TodayStepService;
import com.tormeria.mylibrary.ble.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps are counted in the background and uploaded; the band is reconnected every 10 s while the app is open. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    /**
     * Sends one reading to every listener on the manager; a step counter reports total steps since
     * boot, so the day's steps come from the difference between readings.
     */
    static void step(SensorManager sensors, Sensor counter, int sinceBoot) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[]{sinceBoot}).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void stepsAreUploadedAndTheBandReconnects() throws Exception {
        TrainTests.login("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        TodayStepService steps = Robolectric.setupService(TodayStepService.class);
        // Without this mapping, a bindService call for TodayStepService gets no binder under
        // Robolectric; here it gets the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class), steps.onBind(null));
        step(sensors, counter, 5000);
        // 5850 − 5000 = 850: the first reading is the baseline, and the assertion below expects
        // the difference as the string "850".
        step(sensors, counter, 5850);           // 850 steps walked today

        ServiceController<HeartService> heart = Robolectric.buildService(HeartService.class).create().startCommand(0, 1);
        // Runs the main-thread work HeartService queued at start, including writing the count to
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("850", ProjectContext.preferences.getString("user_stepnumber"));   // the exercise page's count
        heart.destroy();                        // the app closes: today's steps go up
        // Polls the user info until today_stepnumber reads 850, since a single check right after
        // destroy could come before the request lands.
        TestBackend.idleUntil(() -> {      // the upload goes out on a background thread
            try {
                Map<String, Object> me = DeviceSteps.fetch("https://api.sportapp.example/sportapp/user/getUserinfo", new HashMap<>());
                return "850".equals(MapUtils.getString(me, "today_stepnumber"));
            } catch (InterruptedException e) {
                // The lambda cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });

        // the band paired before is in range again; the app is in front
        DeviceSteps.band(false);
        // The stored address marks this band as the paired device to reconnect to.
        ProjectContext.preferences.putString("WearFitAddress", DeviceSteps.BAND);
        Robolectric.buildActivity(WearFitUpdataActivity.class).setup();
        Robolectric.buildIntentService(IniIntentService.class,
                new Intent(app, IniIntentService.class).setAction("sample.service.IniIntentService")).create().handleIntent();
        // Twelve seconds covers one full 10 s reconnect period, so an attempt has run before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(BleManager.isConnected);
    }
}
