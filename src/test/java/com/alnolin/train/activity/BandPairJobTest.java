/*
 * Drives the band pairing flow end to end under Robolectric. The band home screen starts the scan
 * screen for a result, and the test feeds the Wristband's advertisement to every registered LE
 * scan callback. It then picks the listed band and hands the scan screen's result intent back to
 * the home screen. Once BleManager reports a connection, a live heart-rate frame must reach the
 * heart-rate text. A newly built home screen must then list the band's two stored heart records
 * exactly once each.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.tormeria.mylibrary.ble.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.band.Wristband;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find the band from the band screen, pair it, watch the live heart rate and see its records. */
@RunWith(RobolectricTestRunner.class)
public class BandPairJobTest {

    @Test
    public void pairedBandShowsLiveHeartRate() throws Exception {
        TrainTests.login("13800000003");
        // band(false) puts the Wristband in range with a fresh BleManager but does not connect it,
        // so the pairing below is what links it.
        Wristband band = DeviceSteps.band(false);
        band.heartRate = 76;
        WearFitHomeActivity home = Robolectric.buildActivity(WearFitHomeActivity.class).setup().visible().get();
        View root = home.getWindow().getDecorView();
        TrainTests.waitText(root, "未连接").performClick();

        Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity scan = Robolectric.buildActivity(DeviceScanActivity.class, scanIntent).setup().visible().get();
        // the band's advertisement reaches the running scan
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each callback the running scan registered receives the advertisement, with signal
        // strength -55 and an empty scan record.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(adapter.getRemoteDevice(DeviceSteps.BAND), -55, new byte[0]);
        }
        idle(1);
        TrainTests.waitText(scan.getWindow().getDecorView(), "JWHB-B1");
        ListView list = scan.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(scan.isFinishing());
        // receiveResult delivers the result the scan screen set back to the home screen,
        // completing the startActivityForResult round trip without a real activity stack.
        shadowOf(home).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        idle(2);

        assertTrue(BleManager.isConnected);
        TrainTests.waitText(root, "断开连接");
        band.sendLiveHeartRate();
        idle(1);
        assertEquals("76", ((android.widget.TextView) root.findViewById(R.id.heartRateTv)).getText().toString());

        // back on the band screen, the band's stored records of the week are listed, each once
        band.addHeartRecord(System.currentTimeMillis() - 7200000L, 70);
        // With the record above, the two records are two hours and one hour old, so both fall
        // inside the week the screen loads.
        band.addHeartRecord(System.currentTimeMillis() - 3600000L, 80);
        WearFitHomeActivity again = Robolectric.buildActivity(WearFitHomeActivity.class).setup().visible().get();
        ListView records = again.findViewById(R.id.listView);
        // The list is counted only after it fills and three more seconds pass, so a second
        // delivery of the same records would show up as a count above 2.
        TrainTests.until(() -> records.getAdapter().getCount() > 0);
        idle(3);
        assertEquals(2, records.getAdapter().getCount());
    }
}
