package com.alnolin.train.activity;

import android.content.Intent;

import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: a nearby treadmill is found and opened by itself; leaving keeps it in a floating icon. */
@RunWith(RobolectricTestRunner.class)
public class AutoDetectJobTest {

    @Test
    public void foundTreadmillOpensItsScreenAndFloatsWhenLeft() throws Exception {
        TrainTests.login("13800000001");
        DeviceSteps.forget(BluetoothDeviceManager.class, "INSTANCE");
        FitnessMachine treadmill = FitnessMachine.installDetectable(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the exercise dashboard starts the presence scan; the treadmill is in range
        BluetoothDeviceManager.getInstance().startHeartbeat();
        treadmill.advertise();
        Intent open = DeviceSteps.started(home, RunActivity.class);
        HashMap<?, ?> params = (HashMap<?, ?>) open.getSerializableExtra("intent_bean");
        assertEquals("A4C138000001", MapUtils.getString(params, "macId"));
        assertEquals("1", MapUtils.getString(params, "panelNum"));

        RunActivity workout = Robolectric.buildActivity(RunActivity.class, open).setup().get();
        idle(3);
        workout.onBackPressed();
        assertFalse("the workout keeps running", workout.isFinishing());
        assertTrue(FloatWindow.get().isShowing());

        // the floating icon brings the workout back, through the home screen below it
        FloatWindow.get().getView().performClick();
        Intent back = DeviceSteps.started(home, RunActivity.class);
        assertEquals("A4C138000001", MapUtils.getString((HashMap<?, ?>) back.getSerializableExtra("intent_bean"), "macId"));
        assertNull(FloatWindow.get());
    }
}
