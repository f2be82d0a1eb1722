package com.example.bluetoothlib.core;

/**
 * Link events of a {@link BluetoothConnection}. They may arrive on any thread.
 */
public interface ConnectionCallback {
    int STATE_NONE = 0;
    int STATE_CONNECTING = 2;
    int STATE_CONNECTED = 3;

    /** One of the STATE_ constants. */
    void onStateChanged(int state);

    /** Bytes received from the device; the array belongs to the receiver. */
    void onDataRead(byte[] data);

    /** Bytes the device has accepted. */
    void onDataWritten(byte[] data);

    /** The link is up and ready for {@link BluetoothConnection#write}. */
    void onConnected(String deviceName);

    /** A connection attempt failed or an established link was lost. */
    void onConnectionFailed(String reason);
}
