/*
 * Links BluetoothService to a simulated wristband and checks that data it reports reaches the
 * callback as parsed readings. The stub band advertises with a set heart rate and step count.
 * Scanner finds it by address and has the service connect, and discovering services marks the link
 * ready. BleSettings then sends the sync command through the service, and a live heart-rate push
 * follows. Each notification is parsed through DataParser into one reading, so the order of
 * readings follows the order in which the band answers.
 */
package com.tormeria.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.tormeria.mylibrary.bean.HeartRateBean;
import com.tormeria.mylibrary.bean.StepData;
import com.tormeria.mylibrary.callback.GattCallback;
import com.tormeria.mylibrary.parser.DataParser;
import com.tormeria.mylibrary.service.BluetoothService;
import com.tormeria.mylibrary.settings.BleSettings;
import com.tormeria.mylibrary.util.Scanner;
import com.tormeria.mylibrary.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.band.Wristband;

/**
 * Using a plain Application keeps the app's own startup code from running, so only the band
 * library is exercised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandLinkTest {
    @Test
    public void heartRateAndStepsComeFromTheBand() {
        // The shadow Bluetooth adapter is switched on before the band advertises and the service
        // initializes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The scan below passes the same address in lower case, so the band must still be found
        // under a different letter case.
        Wristband band = new Wristband("C8:0F:10:3A:5B:7C", "WearFit-B1");
        band.heartRate = 76;
        band.steps = 65432;
        band.advertise();

        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        assertTrue(service.initialize());
        List<Object> readings = new ArrayList<>();
        // One-element arrays let the anonymous callbacks write results that the test reads
        // afterwards.
        boolean[] ready = new boolean[1];
        service.setGattCallback(new GattCallback() {
            public void onConnected() { }
            public void onDisconnected() { fail("link lost"); }
            public void onServicesDiscovered() { ready[0] = true; }
            public void onDataAvailable(byte[] data) { readings.add(DataParser.getInstance().parse(ByteUtils.bytesToList(data))); }
            public void onOtaData(byte[] data) { }
        });
        // Finding the device triggers the connect, so scanning, connecting and service discovery
        // all run in the single idle below.
        new Scanner().scan("c8:0f:10:3a:5b:7c", new Scanner.ScanCallback() {
            public void onDeviceFound(BluetoothDevice device) { service.connect(device.getAddress()); }
            public void onNotFound() { fail("band not found"); }
            public void onError(int code, String desc) { fail(desc); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready[0]);

        BleSettings settings = BleSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setService(service);
        // The sync command must run before the live push, so the step data is the first reading
        // and the heart rate the second.
        settings.syncData();
        shadowOf(Looper.getMainLooper()).idle();
        band.sendLiveHeartRate();
        shadowOf(Looper.getMainLooper()).idle();

        // The first byte array the band received must hold 0x51 at index 4.
        assertEquals(0x51, band.getCommands().get(0)[4]);
        // Exactly two readings must arrive: the step count from the sync, then the live heart
        // rate.
        assertEquals(2, readings.size());
        assertEquals(65432, ((StepData) readings.get(0)).getStepCount());
        HeartRateBean rate = (HeartRateBean) readings.get(1);
        assertEquals(76, rate.getHeartRate());
        // The heart rate's timestamp must lie within 120000 ms (two minutes) of the current time.
        assertTrue(Math.abs(System.currentTimeMillis() - rate.getTimeInMillis()) < 120000);
    }
}
