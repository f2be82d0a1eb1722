package com.example.bluetoothlib.core;

import java.io.IOException;

/**
 * A link to one remote device. Link events and received bytes are reported to the
 * {@link ConnectionCallback} the connection was made with.
 */
public interface BluetoothConnection {

    /**
     * Starts connecting to the device with this address; the outcome arrives later through the
     * callback. Throws IllegalArgumentException for an invalid address.
     */
    void connect(String address, boolean secure);

    /** Sends bytes to the connected device; throws when there is no link. */
    void write(byte[] data) throws IOException;

    /** Closes the link, if any, without reporting a failure. */
    void stop();
}
