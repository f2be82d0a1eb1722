package com.example.bluetoothlib.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.example.bluetoothlib.core.BluetoothConnection;
import com.example.bluetoothlib.core.ConnectionCallback;

import java.io.IOException;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Link to a Bluetooth LE device over GATT. Once connected, the services are discovered and the
 * notifications of the data characteristic are switched on; only then the link counts as up.
 * Writes go out one at a time, the next one when the device has taken the previous one.
 * <p>
 * The profile names the service, the data (notify) and the command (write) characteristic:
 * 0 serial module (FFE0: FFE1 both ways), 1-3 fitness machine service (1826) with treadmill
 * data 2ACD, indoor bike data 2AD2 or rower data 2AD1 and the control point 2AD9, 4 serial
 * module FFF0 (FFF1 in, FFF2 out). A device without that service is served by the first
 * notifying and the first writable characteristic of its own services.
 */
public class BleConnection implements BluetoothConnection {
    private static final UUID CLIENT_CONFIG = uuid(0x2902);
    private static final int[][] PROFILES = {
            {0xFFE0, 0xFFE1, 0xFFE1},
            {0x1826, 0x2ACD, 0x2AD9},
            {0x1826, 0x2AD2, 0x2AD9},
            {0x1826, 0x2AD1, 0x2AD9},
            {0xFFF0, 0xFFF1, 0xFFF2},
    };

    private final Context context;
    private final ConnectionCallback callback;
    private final int[] profile;
    private final LinkedList<byte[]> pending = new LinkedList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic dataChar;
    private BluetoothGattCharacteristic commandChar;
    private byte[] inFlight;
    private boolean connected;
    private String deviceName;

    public BleConnection(Context context, ConnectionCallback callback, int profile) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.profile = PROFILES[profile >= 0 && profile < PROFILES.length ? profile : 0];
    }

    static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /** secure has no meaning here: LE pairing, if the device asks for it, is left to the system. */
    @Override
    public synchronized void connect(String address, boolean secure) {
        stop();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
        deviceName = device.getName() != null ? device.getName() : address;
        callback.onStateChanged(ConnectionCallback.STATE_CONNECTING);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        if (!connected) throw new IOException("not connected");
        pending.add(data.clone());
        sendNext();
    }

    @Override
    public synchronized void stop() {
        if (gatt == null) return;
        close();
        callback.onStateChanged(ConnectionCallback.STATE_NONE);
    }

    /** Events of the closed gatt are ignored from here on, so closing reports nothing. */
    private void close() {
        BluetoothGatt old = gatt;
        gatt = null;
        connected = false;
        pending.clear();
        inFlight = null;
        if (old != null) {
            old.disconnect();
            old.close();
        }
    }

    private void fail(String reason) {
        close();
        callback.onStateChanged(ConnectionCallback.STATE_NONE);
        callback.onConnectionFailed(reason);
    }

    private void sendNext() {
        if (inFlight != null || pending.isEmpty()) return;
        inFlight = pending.poll();
        commandChar.setValue(inFlight);
        commandChar.setWriteType((commandChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        if (!gatt.writeCharacteristic(commandChar)) {
            // The stack is busy or the link is going down: what is queued cannot be delivered.
            inFlight = null;
            pending.clear();
        }
    }

    private boolean pickCharacteristics(BluetoothGatt g) {
        BluetoothGattService service = g.getService(uuid(profile[0]));
        if (service != null) {
            dataChar = service.getCharacteristic(uuid(profile[1]));
            commandChar = service.getCharacteristic(uuid(profile[2]));
        } else {
            dataChar = null;
            commandChar = null;
            for (BluetoothGattService s : g.getServices()) {
                if (s.getUuid().equals(uuid(0x1800)) || s.getUuid().equals(uuid(0x1801))) continue;
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    int p = c.getProperties();
                    if (dataChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) dataChar = c;
                    if (commandChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) commandChar = c;
                }
            }
        }
        return dataChar != null && commandChar != null;
    }

    private void linkUp() {
        connected = true;
        callback.onStateChanged(ConnectionCallback.STATE_CONNECTED);
        callback.onConnected(deviceName);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (BleConnection.this) {
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) fail("Unable to connect device");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    fail(connected ? "Device connection was lost" : "Unable to connect device");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (BleConnection.this) {
                if (g != gatt) return;
                if (status != BluetoothGatt.GATT_SUCCESS || !pickCharacteristics(g)
                        || !g.setCharacteristicNotification(dataChar, true)) {
                    fail("Unable to connect device");
                    return;
                }
                BluetoothGattDescriptor config = dataChar.getDescriptor(CLIENT_CONFIG);
                if (config == null) {
                    linkUp();
                    return;
                }
                config.setValue((dataChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (!g.writeDescriptor(config)) fail("Unable to connect device");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (BleConnection.this) {
                if (g != gatt || connected) return;
                if (status == BluetoothGatt.GATT_SUCCESS) linkUp();
                else fail("Unable to connect device");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            synchronized (BleConnection.this) {
                if (g != gatt || !characteristic.getUuid().equals(dataChar.getUuid()) || value == null) return;
            }
            callback.onDataRead(value.clone());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleConnection.this) {
                if (g != gatt || inFlight == null) return;
                byte[] sent = inFlight;
                inFlight = null;
                if (status == BluetoothGatt.GATT_SUCCESS) callback.onDataWritten(sent);
                sendNext();
            }
        }
    };
}
