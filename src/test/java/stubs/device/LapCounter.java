// Stands in for the lap-counting treadmill of the older single-screen workout (panel 128): a BLE serial
// module (service FFE0, characteristic FFE1 notifying and writable) that reports once a second, in an
// 11-byte frame starting 0xAA, the laps run since the last frame in byte 5. Plays the device side through
// Robolectric's Bluetooth shadows, like FitnessMachine.
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Arrays;
import java.util.UUID;

public class LapCounter {
    private static final UUID SERVICE = uuid(0xFFE0), DATA = uuid(0xFFE1), CLIENT_CONFIG = uuid(0x2902);

    public final String name;
    public final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;
    private boolean notifying;
    private int lapsPerSecond;

    /** Switches the phone's Bluetooth on and puts the treadmill in range of LE scans. */
    public static LapCounter install(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        LapCounter machine = new LapCounter(adapter.getRemoteDevice(mac));
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(machine.device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return machine;
    }

    private LapCounter(BluetoothDevice device) {
        this.device = device;
        name = "JMBH01MBH2" + device.getAddress().replace(":", "");
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /** Someone runs this many laps each second (0: standing still). */
    public void run(int lapsPerSecond) {
        this.lapsPerSecond = lapsPerSecond;
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        gatt = g;
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gg, int status, int newState) {
                app.onConnectionStateChange(gg, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gg, int status) {
                app.onServicesDiscovered(gg, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gg, BluetoothGattDescriptor d, int status) {
                boolean on = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                if (on && !notifying) handler.postDelayed(tick, 1000);
                notifying = on;
                app.onDescriptorWrite(gg, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gg, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(gg, c, status);
            }
        });
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void tick() {
        if (!notifying || !((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected()) return;
        byte[] frame = {(byte) 0xAA, (byte) 0xAA, 0x01, 0x00, (byte) 0x80, (byte) lapsPerSecond, 0, 0, (byte) 0xA6, 0x00, 0x55};
        data.setValue(frame);
        app.onCharacteristicChanged(gatt, data, frame);
        handler.postDelayed(tick, 1000);
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
