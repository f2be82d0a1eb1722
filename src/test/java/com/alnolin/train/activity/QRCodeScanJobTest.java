/*
 * phoneReady prepares every test with a logged-in user, camera and fine-location permissions, GPS
 * enabled and BLE reported as a feature. Scanned strings are then fed into QRCodeScanActivity.
 * scan skips the camera by handing a ZXing Result straight to handleResult. One test checks the
 * extras that a treadmill code puts into the RunActivity it starts. The other scans a band code
 * and a group link and checks where each one leads.
 */
package com.alnolin.train.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.alnolin.cricle.activity.AddGroupActivity;
import com.alnolin.train.TrainTests;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralrolor.projectframe.util.MapUtils;
import com.tormeria.mylibrary.ble.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.device.FitnessMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan a code to start equipment training, bind a machine, pair a band or open a group. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanJobTest {

    /**
     * Runs before each test, so both tests start from the same login and device setup.
     */
    @Before
    public void phoneReady() throws Exception {
        TrainTests.login("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    static QRCodeScanActivity scan(String code) {
        QRCodeScanActivity screen = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        // Only the text and the format are given; the raw bytes and the result points are null.
        screen.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        return screen;
    }

    @Test
    public void treadmillCodeOpensItsWorkout() throws Exception {
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "D2:4E:7A:10:33:5C");
        // Worked example for the checks below: the last path segment JW01MBH1D24E7A10335C09 splits
        // into ads JW01MBH1D24E7A10335C, macId D24E7A10335C (the installed MAC without colons) and
        // deviceId 09.
        assertEquals("http://api.fitapp.example/fitapp/equ/jwscan/JW01MBH1D24E7A10335C09", treadmill.code());
        HashMap<?, ?> params = (HashMap<?, ?>) DeviceSteps.scan(treadmill, RunActivity.class).getSerializableExtra("intent_bean");
        assertEquals("D24E7A10335C", MapUtils.getString(params, "macId"));
        assertEquals("09", MapUtils.getString(params, "deviceId"));
        assertEquals("JW01MBH1D24E7A10335C", MapUtils.getString(params, "ads"));
        assertEquals("btMBH1", MapUtils.getString(params, "macType"));
        assertEquals("1", MapUtils.getString(params, "panelNum"));
    }

    @Test
    public void bandCodeConnectsTheBandAndGroupCodeOpensTheGroup() throws Exception {
        DeviceSteps.band(false);
        QRCodeScanActivity screen = scan("JWHBC80F103A5B7C");
        // The band code must start WearFitHomeActivity and leave BleManager reporting a
        // connection.
        DeviceSteps.started(screen, WearFitHomeActivity.class);
        assertTrue(BleManager.isConnected);

        // a group shared as a code: its join screen shows the group
        screen = scan("https://wx.fitapp.example/#/circle/chatroom/1?fuid=9");
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertEquals("1", group.getStringExtra("intent_int"));
        AddGroupActivity join = Robolectric.buildActivity(AddGroupActivity.class, group).setup().get();
        TrainTests.waitText(join.getWindow().getDecorView(), "李教练减脂群");
    }
}
