/*
 * Finds one band with a Bluetooth LE scan and reports it through ScanCallback. scan() stores the
 * target and callback, ends any earlier scan, checks the adapter, posts a 10-second timeout on the
 * main looper, then starts scanning. The first matching result, the timeout or a scan failure ends
 * the scan. The scanning flag is cleared by stop() and by onScanFailed, so results that arrive
 * later are ignored. rescan() repeats the last scan() with the stored address and callback.
 */
package com.tormeria.mylibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Looks for one band by its address (or advertised name) with an LE scan; gives up after 10
 * seconds.
 */
public class Scanner {
    private static final long TIMEOUT = 10000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner leScanner;
    private String address;
    private ScanCallback callback;
    private boolean scanning;

    public interface ScanCallback {
        void onDeviceFound(BluetoothDevice device);

        void onNotFound();

        /**
         * @param code 0 Bluetooth is off, 1 the scan could not start and may be retried, 2 other
         */
        void onError(int code, String desc);
    }

    public Scanner() {
    }

    /**
     * address must not be null, because it is upper-cased and compared below. The address and
     * callback are stored before any check, so rescan() also works after an error return.
     */
    public void scan(String address, ScanCallback callback) {
        this.address = address;
        this.callback = callback;
        stop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.onError(2, "设备不支持蓝牙");
            return;
        }
        if (!adapter.isEnabled()) {
            callback.onError(0, "蓝牙未开启");
            return;
        }
        leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            callback.onError(1, "蓝牙未就绪");
            return;
        }
        scanning = true;
        // The timeout is posted before startScan, so it stays pending for the whole scan, and
        // every stop() removes it.
        handler.postDelayed(timeout, TIMEOUT);
        // A QR code may give the advertised name instead of an address; then every result is
        // checked by name.
        String upper = address.toUpperCase(Locale.ROOT);
        // Only an address that is still valid after upper-casing becomes a filter. Otherwise
        // filters stay null, the scan sees every device, and onScanResult matches on the
        // advertised name.
        List<ScanFilter> filters = BluetoothAdapter.checkBluetoothAddress(upper)
                ? Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(upper).build()) : null;
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        leScanner.startScan(filters, settings, leCallback);
    }

    public void rescan() {
        if (callback != null) scan(address, callback);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        // stopScan runs only for a scan that started; otherwise stop() just clears the timeout and
        // the flag.
        if (scanning && leScanner != null) {
            try {
                leScanner.stopScan(leCallback);
            } catch (IllegalStateException e) {
                // Bluetooth went off meanwhile; the scan has ended with it.
            }
        }
        scanning = false;
    }

    private final Runnable timeout = () -> {
        stop();
        callback.onNotFound();
    };

    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            // Matches the address ignoring case, or the advertised name exactly. A result that
            // arrives after stop() is dropped by the scanning check.
            if (!scanning || !(device.getAddress().equalsIgnoreCase(address) || address.equals(name))) return;
            stop();
            callback.onDeviceFound(device);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The failed scan never started, so only the flag and the timeout are reset, without
            // calling stopScan.
            scanning = false;
            handler.removeCallbacks(timeout);
            // These two failures are reported as the retryable code 1. Any other failure is
            // reported as code 2, with the error number in the text.
            if (errorCode == SCAN_FAILED_ALREADY_STARTED || errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                callback.onError(1, "扫描失败，正在重试");
            } else {
                callback.onError(2, "扫描失败(" + errorCode + ")");
            }
        }
    };
}
