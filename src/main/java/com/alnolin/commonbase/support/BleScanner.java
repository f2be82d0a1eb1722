/*
 * Scans for BLE devices with the legacy LeScanCallback API and reports the first device whose name
 * starts with "JMBH" to an OnDeviceFoundListener, stopping the scan on a match. The scanning flag
 * keeps startScan from starting a second scan while one runs. The deviceReported flag limits a
 * scan to one report and is cleared by both startScan and stopScan. The constructor reads the
 * Bluetooth service and shows toasts through BaseContext.instance, which must exist first.
 */
package com.alnolin.commonbase.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnolin.commonbase.app.BaseContext;

public class BleScanner {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private boolean scanning = false;
    private OnDeviceFoundListener callback;
    private boolean deviceReported = false;

    public BleScanner() {
        BluetoothManager bluetoothManager = (BluetoothManager) BaseContext.instance.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Without an adapter only a toast is shown; startScan will then show the toast again
        // instead of scanning.
        if (bluetoothAdapter == null) {
            Toast.makeText(BaseContext.instance, "不支持蓝牙", Toast.LENGTH_SHORT).show();
        }

        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                String name = device.getName();
                String address = device.getAddress();

                // Devices with a null or empty name never match.
                if (!TextUtils.isEmpty(name)
                        && name.startsWith("JMBH")
                ) {
                    // Stops scanning on the first match; deviceReported keeps any later match from
                    // reporting again until the next startScan.
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    // With no listener set, deviceReported stays false and nothing is recorded.
                    if (callback != null) {
                        if (!deviceReported) callback.onDeviceFound(name, address);
                        deviceReported = true;
                    }
                }
            }
        };
    }

    public void startScan() {
        // Clearing the flag first lets this new scan report a device again.
        deviceReported = false;

        if (!scanning) {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.startLeScan(scanCallback);
            } else {
                Toast.makeText(BaseContext.instance, "不支持蓝牙", Toast.LENGTH_SHORT).show();
            }
        }
        scanning = true;
    }

    public void stopScan() {
        deviceReported = false;

        // stopLeScan is called only while a scan is marked running and an adapter exists.
        if (scanning && bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        scanning = false;
    }

    public interface OnDeviceFoundListener {
        void onDeviceFound(String name, String address);
    }

    public void setCallback(OnDeviceFoundListener callback) {
        this.callback = callback;
    }
}
