/*
 * A Robolectric test of automatic detection: a stub treadmill is installed as detectable, the
 * Bluetooth presence scan finds it, and the home screen opens RunActivity for it. Pressing back
 * keeps the workout running and adds an overlay window, which floatingIcon finds among the window
 * manager's views by its overlay type. Clicking that icon makes the home screen start the workout
 * again, and the icon is removed.
 */
package com.alnolin.train.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A nearby treadmill is found and opened by itself; leaving keeps it in a floating icon. */
@RunWith(RobolectricTestRunner.class)
public class AutoDetectJobTest {

    /** The view the app shows over all screens through the window manager, or null. */
    static View floatingIcon() {
        // Scans every view the shadow window manager holds and returns the first one added with
        // TYPE_APPLICATION_OVERLAY, or null when none is.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void foundTreadmillOpensItsScreenAndFloatsWhenLeft() throws Exception {
        TrainTests.login("13800000001");
        DeviceSteps.forget(BluetoothDeviceManager.class, "INSTANCE");
        FitnessMachine treadmill = FitnessMachine.installDetectable(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        // Overlay permission is granted; the floating icon is added as an overlay window.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the exercise dashboard starts the presence scan; the treadmill is in range
        BluetoothDeviceManager.getInstance().startHeartbeat();
        // Starting the heartbeat and then advertising puts the treadmill in range of the scan,
        // after which the home screen starts RunActivity.
        treadmill.advertise();
        Intent open = DeviceSteps.started(home, RunActivity.class);
        HashMap<?, ?> params = (HashMap<?, ?>) open.getSerializableExtra("intent_bean");
        // The MAC "A4:C1:38:00:00:01" is passed without colons as macId "A4C138000001".
        assertEquals("A4C138000001", MapUtils.getString(params, "macId"));
        assertEquals("1", MapUtils.getString(params, "panelNum"));

        RunActivity workout = Robolectric.buildActivity(RunActivity.class, open).setup().get();
        idle(3);
        // Back does not finish the workout; instead the overlay icon appears.
        workout.onBackPressed();
        assertFalse("the workout keeps running", workout.isFinishing());
        View icon = floatingIcon();
        assertNotNull(icon);

        // the floating icon brings the workout back, through the home screen below it
        icon.performClick();
        // The icon's click goes through the home screen, which starts RunActivity for the same
        // macId, and the icon is then gone.
        Intent back = DeviceSteps.started(home, RunActivity.class);
        assertEquals("A4C138000001", MapUtils.getString((HashMap<?, ?>) back.getSerializableExtra("intent_bean"), "macId"));
        assertNull(floatingIcon());
    }
}
