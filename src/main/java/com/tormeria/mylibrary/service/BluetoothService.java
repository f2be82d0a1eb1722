/*
 * Wraps one GATT connection to the band. A connect triggers service discovery, which enables
 * notifications by writing the configuration descriptor. Completing that write marks the link
 * ready and starts sending. write splits frames into chunks on a queue that only the main thread
 * touches, and each finished characteristic write releases the next chunk, so at most one write is
 * pending. Notified frames are copied and handed to GattCallback on the main thread.
 */
package com.tormeria.mylibrary.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.tormeria.mylibrary.callback.GattCallback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT client of the band, bound by BleManager. The band speaks through a UART-like service:
 * the app writes frames to one characteristic and the band notifies frames on another. Writes go
 * out one at a time, cut into pieces of at most 20 bytes; the band joins them by the length in [2].
 */
public class BluetoothService extends Service {
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it turns notifications on at the band.
     */
    public static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * A frame of 45 bytes goes out as pieces of 20, 20 and 5.
     */
    private static final int CHUNK = 20;
    private static final String TAG = "BluetoothService";

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending pieces and the writing flag are only read or changed on the main thread, since
     * every access is posted through mainHandler, so neither needs a lock.
     */
    private final LinkedList<byte[]> queue = new LinkedList<>();
    private BluetoothAdapter adapter;
    private volatile BluetoothGatt gatt;
    /**
     * Null until discovery finds the band service. writeNext holds the queue while it is null, so
     * frames written early wait until the link is ready.
     */
    private volatile BluetoothGattCharacteristic writeCharacteristic;
    private GattCallback gattCallback;
    private String address;
    private boolean writing;

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding tears down the GATT link, so the band stays connected only while the service
        // is bound.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) adapter = manager.getAdapter();
        return adapter != null;
    }

    public void setGattCallback(GattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Starts connecting; the result comes through GattCallback.onConnected or onDisconnected.
     */
    public boolean connect(String address) {
        if (adapter == null || address == null) return false;
        if (gatt != null) {
            // Reconnecting to the same band reuses the existing GATT object; a different address
            // closes the old one first, so only one connection is held.
            if (address.equals(this.address)) return gatt.connect();
            gatt.close();
        }
        this.address = address;
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, callback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    public void close() {
        if (gatt != null) gatt.close();
        gatt = null;
        writeCharacteristic = null;
        // The queue is cleared on the main thread, like every other access to it.
        mainHandler.post(queue::clear);
    }

    /**
     * Queues one frame; false when no band link is up.
     */
    public boolean write(byte[] frame) {
        if (gatt == null) return false;
        mainHandler.post(() -> {
            for (int i = 0; i < frame.length; i += CHUNK) {
                queue.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK)));
            }
            writeNext();
        });
        return true;
    }

    private void writeNext() {
        // Returns while a piece is in flight or before the characteristic is known;
        // onCharacteristicWrite and onDescriptorWrite call this again to continue.
        if (writing || queue.isEmpty() || gatt == null || writeCharacteristic == null) return;
        writing = true;
        writeCharacteristic.setValue(queue.poll());
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            Log.w(TAG, "write refused");
            writing = false;
        }
    }

    private void deliver(BluetoothGattCharacteristic characteristic, byte[] value) {
        // The value is cloned before posting because the characteristic's value can be replaced by
        // the next notification before the main thread runs.
        byte[] data = value.clone();
        boolean band = NOTIFY_UUID.equals(characteristic.getUuid());
        mainHandler.post(() -> {
            if (gattCallback == null) return;
            if (band) gattCallback.onDataAvailable(data);
            else gattCallback.onOtaData(data);
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts at once, but commands only go out after onDescriptorWrite, even
                // though onConnected fires first.
                g.discoverServices();
                mainHandler.post(() -> {
                    if (gattCallback != null) gattCallback.onConnected();
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mainHandler.post(() -> {
                    queue.clear();
                    writing = false;
                    // A disconnect from a GATT object that connect has already replaced only
                    // resets the queue and flag; it doesn't clear the current characteristic or
                    // report a disconnect.
                    if (g == gatt) {
                        writeCharacteristic = null;
                        if (gattCallback != null) gattCallback.onDisconnected();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.w(TAG, "band service not found: " + status);
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CONFIG_UUID);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Only the write to the notify characteristic's descriptor counts as readiness;
            // writeNext then sends anything queued in the meantime.
            if (!NOTIFY_UUID.equals(descriptor.getCharacteristic().getUuid())) return;
            mainHandler.post(() -> {
                if (gattCallback != null) gattCallback.onServicesDiscovered();
                writeNext();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            mainHandler.post(() -> {
                // The status isn't checked, so any completed write frees the slot for the next
                // piece.
                writing = false;
                writeNext();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            deliver(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Both overloads go through deliver, so notifications arrive whichever form the
            // platform calls.
            deliver(characteristic, value);
        }
    };
}
