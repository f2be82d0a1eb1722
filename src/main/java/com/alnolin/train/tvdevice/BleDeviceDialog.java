/*
 * Dialog that lists nearby BLE devices found by a timed scan and reports either the user's pick or
 * an automatic match to a BleDeviceListener. scanDevices starts the scan. Its callback adds
 * devices with accepted names to the adapter on the UI thread. Tapping a row reports the device,
 * saves its name and address in preferences and closes the dialog. Later scans compare each
 * accepted device with those saved values and report the first match through onDeviceMatched.
 */
package com.alnolin.train.tvdevice;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alnolin.train.R;
import com.alnolin.train.adapter.BleDeviceAdapter;
import com.ralrolor.projectframe.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceDialog extends Dialog {
    private ListView deviceListView;
    private BluetoothAdapter bluetoothAdapter;
    private BleDeviceAdapter deviceAdapter;
    private Activity activity;
    private boolean scanning;
    private Handler handler;
    private BleDeviceListener listener;
    /**
     * Set on the first match with the saved device. After that, onDeviceMatched is not called
     * again while the flag stays true, and the shown code never clears it.
     */
    boolean autoConnected = false;

    public interface BleDeviceListener {
        void onDeviceChosen(String deviceName, String deviceAddr);

        void onCancel();

        void onDeviceMatched(String deviceName, String deviceAddr);//找到了匹配的设备
    }

    public void scanDevices(boolean enable) {
        // Each enabling call posts its own stop 10 seconds later, since postDelayed takes
        // milliseconds. Disabling stops the scan but does not remove those pending stops.
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    invalidateOptionsMenu();
                }
            }, 10000);
            // requires BLUETOOTH_ADMIN permission
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    public BleDeviceDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity, or this cast throws. The activity also supplies
        // runOnUiThread for scan results.
        this.activity = (Activity) context;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ble_device, null);
        setContentView(view);

        // Created with no looper argument, so it posts to the looper of the thread that builds the
        // dialog.
        handler = new Handler();

        view.findViewById(R.id.closeTv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });

        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Without a Bluetooth adapter, only a toast is shown; the list, item clicks and cancel
        // listener are never set up.
        if (bluetoothAdapter == null) {
            Toast.makeText(activity, "不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else {
            deviceListView = (ListView) findViewById(R.id.listview);

            List<BluetoothDevice> deviceList = new ArrayList<>();
            deviceAdapter = new BleDeviceAdapter(activity);
            deviceListView.setAdapter(deviceAdapter);

            // The name and address saved here are what the scan callback later compares against to
            // report onDeviceMatched.
            deviceListView.setOnItemClickListener((parent, view1, position, id) -> {
                BluetoothDevice device = deviceAdapter.getDeviceItem(position).getDevice();
                if (device == null) return;

                Log.e("Debug-E", "******111：name: " + device.getName() + " | address: " + device.getAddress());
                listener.onDeviceChosen(device.getName(), device.getAddress());
                PrefsHelper.getInstance(activity).putString("MACHINE_NAME", device.getName());
                PrefsHelper.getInstance(activity).putString("MACHINE_ADDRESSS", device.getAddress());
                dismiss();
            });

            setOnCancelListener((dialog) -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
        }
    }


    public void setListener(BleDeviceListener listener) {
        this.listener = listener;
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] icon) {
            activity.runOnUiThread(() -> {
                //if the name here_wewl is null,will get the error. so add tht if judge
                if (!TextUtils.isEmpty(device.getName())) {
                    // Only devices whose names start with one of two fixed prefixes, or equal one
                    // fixed name, are listed; all others are dropped.
                    if (device.getName().startsWith("MBH") || device.getName().startsWith("JW") || device.getName().equals("ZTsmartBoat")) {
                        deviceAdapter.addDevice(device, rssi);
                        deviceAdapter.notifyDataSetChanged();
                        //扫描到了上次连接的设备,则连接设备
                        if (!autoConnected && device.getName().equals(PrefsHelper.getInstance(activity).getString("MACHINE_NAME")) && device.getAddress().equals(PrefsHelper.getInstance(activity).getString("MACHINE_ADDRESSS"))) {
                            Log.e("Debug-E", "***333：name: " + device.getName() + " | address: " + device.getAddress());
                            autoConnected = true;
                            listener.onDeviceMatched(device.getName(), device.getAddress());
                        }
                    }
                }
            });
        }
    };

}
