/*
 * Installs a treadmill through FitnessMachine at a fixed address, scans for it with the library's
 * default scanner, and connects when a device with its name is found. Every message the connection
 * posts to a main-thread handler is kept in a list. After the connect message is checked for the
 * device name, one control frame is written, ten simulated seconds pass, and the newest data frame
 * is decoded as little-endian fields. find returns the first message of a kind and last returns
 * the newest, so the connect check uses the first and the data check uses the latest frame.
 */
package com.alnolin.commonbase.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.bluetoothlib.BluetoothFactory;
import com.example.bluetoothlib.core.BluetoothConnection;
import com.example.bluetoothlib.core.DeviceSearchCallback;
import com.example.bluetoothlib.scan.DefaultDeviceScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.device.FitnessMachine;

/** Finds the treadmill stand-in, links to it as RunActivity does (transport 1, profile 1), starts it and reads a data frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TreadmillLinkTest {

    @Test
    public void startedTreadmillReportsSpeedDistanceAndTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final FitnessMachine treadmill = FitnessMachine.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        final List<Message> events = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the Looper recycles the original
                // after handleMessage returns and would clear its fields.
                events.add(Message.obtain(msg));
            }
        };
        final BluetoothConnection link = BluetoothFactory.createConnection(app, 1, new HandlerCallback(handler), 1);
        new DefaultDeviceScanner(app, new DeviceSearchCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // Only the device whose name matches is connected; other scan results are ignored.
                if (treadmill.name.equals(device.getName())) link.connect(device.getAddress(), false);
            }

            @Override
            public void onScanFinished() {
            }
        }).startScan();
        // Half a simulated second lets the scan find the device and the link report it; message 4
        // carries the name in its data bundle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(treadmill.name, find(events, 4).getData().getString("device_name"));

        // The control frame RunActivity sends: run at 10.0 km/h, incline 2.
        link.write(new byte[]{(byte) 0xAA, (byte) 0xAA, 0x01, 0x01, 0x00, 0x11, 100, 2, (byte) 0xA6, 0x00, 0x00, 0x55});
        // The distance and elapsed-time checks below depend on these ten simulated seconds of
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Exactly one command reached the machine, so the frame was sent once.
        assertEquals(1, treadmill.commands().size());

        // last is used because several data frames can arrive over ten seconds, and the newest
        // holds the largest totals.
        byte[] frame = (byte[]) last(events, 2).obj;
        ByteBuffer b = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x048C, b.getShort());                       // speed, distance, inclination, energy, elapsed
        assertEquals(1000, b.getShort());                         // 10.00 km/h
        // Distance is 24 bits: a 16-bit low part and one high byte, masked so sign extension
        // cannot creep in. For example, a low part of 0x001A and a high byte of 0 give 26 m. At 10
        // km/h, about 2.78 m/s, 9 to 10 s covers about 25 to 28 m, hence the range.
        int metres = (b.getShort() & 0xFFFF) | (b.get() & 0xFF) << 16;
        assertTrue("distance " + metres, metres >= 25 && metres <= 28);
        // Two bytes at offsets 7 and 8 are skipped unchecked.
        b.getShort();
        assertEquals(20, b.getShort());                           // ramp 2.0
        assertTrue(b.getShort() > 0);                             // kcal
        // After kcal the buffer sits at offset 13; bytes 13 to 15 are skipped to reach the seconds
        // at offset 16.
        b.position(16);
        // The check asks for at least 9 rather than 10, so a frame sent just before the ten-second
        // mark still passes.
        assertTrue(b.getShort() >= 9);                            // seconds
    }

    /**
     * Fails with the number of collected messages when none has this what.
     */
    private static Message find(List<Message> events, int what) {
        for (Message m : events) if (m.what == what) return m;
        throw new AssertionError("no message " + what + " in " + events.size());
    }

    /**
     * Keeps overwriting found, so the last matching message in arrival order wins.
     */
    private static Message last(List<Message> events, int what) {
        Message found = null;
        for (Message m : events) if (m.what == what) found = m;
        assertNotNull("no message " + what, found);
        return found;
    }
}
