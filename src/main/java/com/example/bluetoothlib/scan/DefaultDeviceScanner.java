/*
 * Runs a timed Bluetooth LE scan and passes each newly seen device to the DeviceSearchCallback.
 * startScan resets the state, arms the finish runnable on the main-thread handler and starts the
 * platform scan. Scan results go through report, which drops repeats and anything that arrives
 * while no search is running. The finish runnable is the only path to onScanFinished: it runs on
 * timeout, on a scan failure, or at once when no LE scanner is available, and it stops the scan
 * before reporting.
 */
package com.example.bluetoothlib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.bluetoothlib.core.DeviceScanner;
import com.example.bluetoothlib.core.DeviceSearchCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bluetooth LE search that runs for {@link #SCAN_PERIOD} ms. Each device is reported once per
 * search; when the time is up the search stops and onScanFinished follows. With Bluetooth off
 * the search finishes at once.
 */
public class DefaultDeviceScanner implements DeviceScanner {
    public static final long SCAN_PERIOD = 10000L;

    private final BluetoothAdapter adapter;
    private final DeviceSearchCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses already reported in the current search. The set is cleared on each start, so a
     * device seen again in a later search is reported again.
     */
    private final Set<String> reported = new HashSet<>();
    private boolean scanning;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            stopScan();
            callback.onScanFinished();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            report(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) report(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Drops the pending timeout so that finish runs now and not a second time later.
            handler.removeCallbacks(finish);
            handler.post(finish);
        }
    };

    public DefaultDeviceScanner(Context context, DeviceSearchCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
        this.callback = callback;
    }

    @Override
    public void startScan() {
        // Cancels any running search and its pending timeout first, so a restart never leaves two
        // finish runnables queued.
        stopScan();
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null) {
            // With no adapter or with Bluetooth off, finish still runs on the next loop turn, so
            // the caller still gets onScanFinished.
            handler.post(finish);
            return;
        }
        reported.clear();
        scanning = true;
        handler.postDelayed(finish, SCAN_PERIOD);
        scanner.startScan(scanCallback);
    }

    @Override
    public void stopScan() {
        // Removing finish even when not scanning also cancels the immediate post from a start that
        // found no scanner, so no onScanFinished follows.
        handler.removeCallbacks(finish);
        if (!scanning) return;
        scanning = false;
        BluetoothLeScanner scanner = leScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    private BluetoothLeScanner leScanner() {
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    private void report(BluetoothDevice device) {
        // Set.add returns false for an address that is already present, which filters out
        // duplicates.
        if (scanning && reported.add(device.getAddress())) callback.onDeviceFound(device);
    }
}
