package com.example.bluetoothlib.core;

/**
 * Searches for nearby devices and reports them to a {@link DeviceSearchCallback}.
 */
public interface DeviceScanner {

    /** Starts a new search; a search that is still running is restarted. */
    void startScan();

    /** Ends the search without reporting it as finished. */
    void stopScan();
}
