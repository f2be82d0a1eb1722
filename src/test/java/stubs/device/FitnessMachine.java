// Stands in for the fitness machines the app links to over Bluetooth LE (a treadmill, an exercise bike and
// a rowing machine): plays the device side through Robolectric's Bluetooth shadows. It advertises under the
// names the app looks for, serves its GATT service, acts on the commands the app writes and sends a data
// frame every second: treadmill and bike the fitness machine service's Treadmill Data / Indoor Bike Data,
// the rower the 19-byte 0x0B frame of its serial module.
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FitnessMachine {
    public enum Kind { TREADMILL, BIKE, ROWER }

    private static final int TREADMILL_DATA = 0x2ACD, BIKE_DATA = 0x2AD2, CONTROL_POINT = 0x2AD9;
    private static final UUID CLIENT_CONFIG = uuid(0x2902);

    public final Kind kind;
    public final String name;
    public final BluetoothDevice device;
    private final List<byte[]> commands = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;
    private boolean notifying;
    private int speed;        // 0.01 km/h
    private int level;        // incline (treadmill) or resistance (bike) as the control frame gives it
    private int seconds;
    private int strokes;
    private double metres;
    private double kcal;

    /** Switches the phone's Bluetooth on and puts the machine in range of LE scans. */
    public static FitnessMachine install(Kind kind, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        FitnessMachine machine = new FitnessMachine(kind, adapter.getRemoteDevice(mac));
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(machine.device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return machine;
    }

    private FitnessMachine(Kind kind, BluetoothDevice device) {
        this.kind = kind;
        this.device = device;
        String mac = device.getAddress().replace(":", "");
        // Auto-detect reads "JMBH" + flag "01" + model + MAC; the rower goes by its fixed boat name.
        name = kind == Kind.TREADMILL ? "JMBH01MBH1" + mac : kind == Kind.BIKE ? "JMBH01BIK2" + mac : "ZTsmartBoat";
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /** Answers the legacy LE scans running now (BluetoothAdapter.startLeScan). */
    public void advertise() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback cb : adapter.getLeScanCallbacks()) cb.onLeScan(device, -60, new byte[0]);
    }

    /** Someone rides the bike (or runs on the belt) at this speed, in 0.01 km/h, until a control frame sets another. */
    public void pedal(int speed) {
        this.speed = speed;
    }

    /** Everything the app has written, oldest first. */
    public List<byte[]> commands() {
        return commands;
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        gatt = g;
        app = shadow.getGattCallback();
        notifying = false;
        BluetoothGattService service;
        if (kind == Kind.ROWER) {
            service = new BluetoothGattService(uuid(0xFFE0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(uuid(0xFFE1), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        } else {
            service = new BluetoothGattService(uuid(0x1826), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(uuid(kind == Kind.TREADMILL ? TREADMILL_DATA : BIKE_DATA),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(CONTROL_POINT), BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        shadow.setGattCallback(new Relay());
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Sits between the phone's GATT client and the app to see the writes the machine receives. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) notifying = false;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean on = d.getCharacteristic() == data && !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (on && !notifying) handler.postDelayed(tick, 1000);
            notifying = on;
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            command(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void command(byte[] b) {
        commands.add(b);
        if (kind != Kind.ROWER && b.length == 12 && b[0] == (byte) 0xAA && b[1] == (byte) 0xAA && b[11] == 0x55) {
            // AA AA 01 tL tH op speed(0.1 km/h) level A6 00 00 55; op 0x11 runs, anything else stops.
            speed = b[5] == 0x11 ? (b[6] & 0xFF) * 10 : 0;
            level = b[7] & 0xFF;
        } else if (kind == Kind.ROWER && b.length == 19 && b[0] == 0x0B && b[18] == 0x7F) {
            seconds = 0;
            strokes = 0;
            metres = 0;
            kcal = 0;
        }
    }

    private void tick() {
        if (!notifying || !((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected()) return;
        if (kind == Kind.ROWER) speed = 900;    // someone rows steadily: 2.5 m/s, a stroke every 2 s
        if (speed > 0) {
            double step = speed / 360.0;
            seconds++;
            metres += step;
            kcal += step * (kind == Kind.TREADMILL ? 0.07 : kind == Kind.BIKE ? 0.02 + 0.002 * level : 0.06);
            if (kind == Kind.ROWER && seconds % 2 == 0) strokes++;
        }
        byte[] frame = frame();
        data.setValue(frame);
        app.onCharacteristicChanged(gatt, data, frame);
        app.onCharacteristicChanged(gatt, data);
        handler.postDelayed(tick, 1000);
    }

    private byte[] frame() {
        if (kind == Kind.ROWER) {
            ByteBuffer b = ByteBuffer.allocate(19);
            b.put((byte) 0x0B).put((byte) 0).put((byte) 0);
            b.put((byte) seconds).put((byte) (seconds >> 8));    // the one little-endian field
            b.putShort((short) strokes).putShort((short) speed).putShort((short) 0);
            b.putInt((int) metres).putInt((int) kcal);
            return b.array();
        }
        boolean treadmill = kind == Kind.TREADMILL;
        ByteBuffer b = ByteBuffer.allocate(treadmill ? 18 : 17).order(ByteOrder.LITTLE_ENDIAN);
        // Treadmill: speed, distance, inclination + ramp, energy, elapsed (flags 2, 3, 7, 10).
        // Bike: speed, distance, resistance, energy, heart rate, elapsed (flags 4, 5, 8, 9, 11).
        b.putShort((short) (treadmill ? 0x048C : 0x0B30)).putShort((short) speed);
        b.putShort((short) metres).put((byte) ((int) metres >> 16));
        b.putShort((short) (treadmill ? level * 10 : level));    // inclination 0.1 % / resistance level
        if (treadmill) b.putShort((short) (level * 10));    // ramp angle 0.1 degree
        b.putShort((short) kcal).putShort((short) 0xFFFF).put((byte) 0xFF);    // per hour / minute: not known
        if (!treadmill) b.put((byte) 0);    // no heart-rate strap
        b.putShort((short) seconds);
        return b.array();
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
