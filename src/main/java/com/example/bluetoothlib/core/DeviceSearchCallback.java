package com.example.bluetoothlib.core;

import android.bluetooth.BluetoothDevice;

/**
 * Results of a {@link DeviceScanner}, delivered on the main thread.
 */
public interface DeviceSearchCallback {

    /** Called once per device and search. */
    void onDeviceFound(BluetoothDevice device);

    /** The search ran its full time (or could not run) and has stopped. */
    void onScanFinished();
}
