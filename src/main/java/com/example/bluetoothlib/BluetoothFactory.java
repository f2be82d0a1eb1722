package com.example.bluetoothlib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.example.bluetoothlib.ble.BleConnection;
import com.example.bluetoothlib.core.BluetoothConnection;
import com.example.bluetoothlib.core.ConnectionCallback;
import com.example.bluetoothlib.standard.StandardConnection;

import java.io.IOException;

/**
 * Creates the link for a device. transport 0 lets the device decide when connecting (a socket
 * for classic-only devices, GATT for the others); any other value always uses GATT. profile picks
 * the GATT service and characteristics, see {@link BleConnection}.
 */
public final class BluetoothFactory {

    private BluetoothFactory() {
    }

    public static BluetoothConnection createConnection(final Context context, int transport,
                                                       ConnectionCallback callback, int profile) {
        final BluetoothConnection ble = new BleConnection(context, callback, profile);
        if (transport != 0) return ble;
        final BluetoothConnection classic = new StandardConnection(context, callback);
        return new BluetoothConnection() {
            private BluetoothConnection active = ble;

            @Override
            public synchronized void connect(String address, boolean secure) {
                active.stop();
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                int type = manager.getAdapter().getRemoteDevice(address).getType();
                active = type == BluetoothDevice.DEVICE_TYPE_CLASSIC ? classic : ble;
                active.connect(address, secure);
            }

            @Override
            public synchronized void write(byte[] data) throws IOException {
                active.write(data);
            }

            @Override
            public synchronized void stop() {
                active.stop();
            }
        };
    }
}
