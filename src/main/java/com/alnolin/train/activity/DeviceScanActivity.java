/*
 * Scans for Bluetooth LE bands and returns the chosen device's address to the caller. initView
 * gets the Bluetooth adapter, finishing if the device has none, and starts a scan. onResume checks
 * the location permission needed on API 23+, then either asks the user to turn Bluetooth on or
 * clears the list and starts a new scan. stopScanTask ends each scan after 10 seconds, and onStop
 * removes that task and stops scanning. Scan results reach the list adapter on the UI thread, and
 * tapping a device sends its address back with RESULT_OK.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.alnolin.train.adapter.BleDeviceAdapter;

/**
 * 手环扫描设备
 */
public class DeviceScanActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = DeviceScanActivity.class.getSimpleName();
    protected CommonNavBar navBar;

    @Override
    protected int setContentById() {
        return R.layout.activity_device;
    }

    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        // The right text opens the QR-code scanner, and the left button closes the page.
        navBar.setWhiteBarWithTexts("扫一扫连接", "查找手环");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarButton whichButton) {
                if (whichButton == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                    startActivity(new Intent(DeviceScanActivity.this, QRCodeScanActivity.class));
                } else if (whichButton == CommonNavBar.NavBarButton.LEFT_FIRST) {
                    finish();
                }
            }
        });

        scanHandler = new Handler();
        // 新版本使用  BluetoothManager 获取 BluetoothAdapter
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // On a device without Bluetooth the adapter is null, so the page shows a toast and
        // finishes before the scan or the list are set up.
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, "不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        scanLeDevice(true);
        deviceList = (ListView) findViewById(R.id.listview);
        deviceAdapter = new BleDeviceAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter may return null for a position, in which case the tap is ignored.
        final BluetoothDevice device = deviceAdapter.getDevice(position);
        if (device == null) return;
        Intent intent = new Intent();
        // The address is returned as "intent_string" with RESULT_OK, and any running scan is
        // stopped before the page finishes.
        intent.putExtra("intent_string", device.getAddress());
        setResult(Activity.RESULT_OK, intent);
        if (scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
        }
        finish();
    }

    private BleDeviceAdapter deviceAdapter;
    private boolean scanning;
    private Handler scanHandler;

    private ListView deviceList;

    private BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // From API 23, BLE scanning needs location permission. Below that, only whether Bluetooth
        // is on matters.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the user is offered the location settings
                // screen, and no scan starts in this pass.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    DialogHelper.getInstance().showMessageDialog(this, "Android 6.0以上的系统需要授予对设备位置的访问才能扫描蓝牙设备", "取消",
                            "开启", new DialogHelper.DialogListener() {
                                @Override public void onButtonClick(DialogHelper.ButtonAction which) {
                                    if (which == DialogHelper.ButtonAction.RIGHT) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                }
                            });
                } else {
                    Log.i(TAG, "No explanation needed, we can request the permission.");
                    // Uses request code 2. The Bluetooth check and scan below run right after the
                    // request, without waiting for the user's answer.
                    ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION },
                            2);
                    if (!bluetoothAdapter.isEnabled()) {
                        // Started without a result callback. Returning from the system prompt
                        // brings onResume again, which re-checks and then scans.
                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    } else {
                        // Clears earlier results so each new scan starts with an empty list.
                        deviceAdapter.clear();
                        scanLeDevice(true);
                    }
                }
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                } else {
                    deviceAdapter.clear();
                    scanLeDevice(true);
                }
            }
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } else {
                deviceAdapter.clear();
                scanLeDevice(true);
            }
        }

    }

    /**
     * Starting posts stopScanTask to run 10000 ms later and sets the scanning flag. Stopping
     * clears the flag and ends the scan at once. Each start posts its own task, and onStop removes
     * any that are still pending.
     */
    private void scanLeDevice(boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            scanHandler.postDelayed(stopScanTask, 10000);
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Ends a scan after its 10-second window and clears the scanning flag that onItemClick checks.
     */
    Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    };

    // 4.3的扫描结果回调
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Filters only JWHB devices and adds them to deviceAdapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG,device.getAddress()+"   "+device.getName());
                    // Keeps only devices whose name is non-empty and contains the fixed name
                    // fragment. notifyDataSetChanged refreshes the list after each add.
                    if (!TextUtils.isEmpty(device.getName()) && device.getName().contains("JWHB")) {
                            deviceAdapter.addDevice(device);
                            deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the task stops it from running after the page has stopped. The scan is stopped
        // whatever the scanning flag says.
        scanHandler.removeCallbacks(stopScanTask);
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
}
