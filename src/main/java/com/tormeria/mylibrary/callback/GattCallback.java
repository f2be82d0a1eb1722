package com.tormeria.mylibrary.callback;

/**
 * Link events of BluetoothService, delivered on the main thread.
 */
public interface GattCallback {
    void onConnected();

    void onDisconnected();

    /**
     * The band's services were found and its notifications are on, so commands can be written.
     */
    void onServicesDiscovered();

    /**
     * One frame notified by the band.
     */
    void onDataAvailable(byte[] data);

    /**
     * A notification from any other characteristic, i.e. the firmware update channel.
     */
    void onOtaData(byte[] data);
}
