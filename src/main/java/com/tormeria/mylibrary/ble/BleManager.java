/*
 * Keeps one process-wide manager that binds a local Bluetooth service, scans for and connects to a
 * wearable, and turns the service's GATT callbacks into ApiResult events sent through the
 * application. The constructor starts the service bind and registers an adapter-state receiver.
 * When the binder arrives, the service gets a callback that updates the connection flags, saves
 * the connected address and starts a RegisterTask through the handler. Incoming packets are
 * classified by the value at index 4, and time and settings are synced once both a 0x91 and a 0x92
 * packet have been seen. When the adapter turns back on, a saved address starts a fresh
 * scan-and-connect.
 */
package com.tormeria.mylibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.tormeria.mylibrary.callback.BleListener;
import com.tormeria.mylibrary.callback.GattCallback;
import com.tormeria.mylibrary.settings.BleSettings;
import com.tormeria.mylibrary.utils.ByteUtils;
import com.tormeria.mylibrary.util.Scanner;
import com.tormeria.mylibrary.register.RegisterTask;
import com.tormeria.mylibrary.service.BluetoothService;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.ToastUtils;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Created lazily by getInstance, while the static isConnected and bluetoothEnabled flags can be
 * read without an instance.
 */
public class BleManager implements BleListener {
    private static BleManager instance;
    private BluetoothService service;
    private GattCallback gattCallback;
    /**
     * hasStatus and hasAck are set separately and cleared together once both are true; closed is
     * set by close, cleared on connect, and makes unbind do nothing while set.
     */
    private boolean hasStatus, hasAck, closed;
    public static boolean isConnected, bluetoothEnabled;
    private BleSettings settings;
    private Scanner scanner;
    private RegisterTask register;
    private int batteryLevel;
    /**
     * Set by connect before the service is asked to connect and cleared to an empty string on
     * disconnect, so it can hold a target that never connected.
     */
    private String address;
    private Vibrator vibrator;
    /**
     * One map shared by every event, so an OTA event also carries the last "dataAvailable" bytes
     * and a data event the last "otaData" bytes.
     */
    private HashMap<String, Object> resultMap = new HashMap<>();

    public RegisterTask getRegister() {
        return register;
    }

    public BleSettings getSettings() {
        return settings;
    }

    /**
     * Returns the same BleSettings object as getSettings.
     */
    public BleSettings getCommandManager() {
        return settings;
    }

    /**
     * Reused for every data-available result instead of a new ApiResult per packet.
     */
    ApiResult event = new ApiResult();

    /**
     * bindService is asynchronous, so service stays null until onServiceConnected runs, and
     * connect returns false before that.
     */
    private BleManager() {
        Intent bindIntent = new Intent(ProjectContext.application, BluetoothService.class);
        ProjectContext.application.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ProjectContext.application.registerReceiver(stateReceiver, filter);
        scanner = new Scanner();
        settings = BleSettings.getInstance(ProjectContext.application);
        BluetoothManager bm = (BluetoothManager) ProjectContext.application.getSystemService(Context.BLUETOOTH_SERVICE);
        // Read once here and not updated by the state receiver.
        bluetoothEnabled = bm.getAdapter().isEnabled();
        vibrator = (Vibrator) ProjectContext.application.getSystemService(Context.VIBRATOR_SERVICE);
        Log.i("a", "BLE_ON   " + bluetoothEnabled);
    }

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Unbinds only while a service is held and close has not been called; any exception from
     * unbindService is ignored.
     */
    public void unbind() {
        if (service != null && !closed) {
            try {
                ProjectContext.application.unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void applySetting(int sate) {
        settings.apply(sate);
    }

    /**
     * The address is stored even when no service is bound, in which case the method returns false
     * without trying.
     */
    public boolean connect(String address) {
        this.address = address;
        if (service != null) return service.connect(address);
        return false;
    }

    /**
     * auto only affects onError: when true, every scan error is ignored; a found device always
     * leads to connect, and a miss always emits a disconnected event.
     */
    public void scanAndConnect(boolean auto, String address) {
        scanner.scan(address, new Scanner.ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                connect(device.getAddress());
            }

            @Override
            public void onNotFound() {
                ApiResult apiResult = new ApiResult();
                apiResult.setTaskId("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED");
                ProjectContext.application.sendResult(apiResult);
            }

            @Override
            public void onError(int code, String desc) {
                // Code 0 asks the user to enable Bluetooth from the current activity with request
                // code 4097; code 1 rescans unless already connected; any other code emits a
                // disconnected event and shows desc as a toast.
                if (!auto) {
                    if (code == 0) {
                        //蓝牙未工作
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        AppManager.getInstance().currentActivity().startActivityForResult(enableBtIntent, 4097);
                    } else if (code == 1) {
                        if (isConnected) {
                            // 如果处于已连接状态
                            ToastUtils.show(ProjectContext.application, "手环已连接");
                            return;
                        }
                        scanner.rescan();
                    } else {
                        ApiResult apiResult = new ApiResult();
                        apiResult.setTaskId("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED");
                        ProjectContext.application.sendResult(apiResult);
                        ToastUtils.show(ProjectContext.application, desc);

                    }
                }
            }
        });
    }

    /**
     * Sets closed first, so a later unbind call is skipped; the scanner, link and register task
     * are each stopped only if present, and the service stays bound.
     */
    public void close() {
        closed = true;
        if (scanner != null) scanner.stop();
        if (service != null) service.disconnect();
        if (register != null) register.stop();
    }

    /**
     * Drops the link and forgets the band, so nothing reconnects it until one is bound again.
     */
    public void reset() {
        ProjectContext.preferences.putString("WearFitAddress", "");
        close();
    }

    /**
     * Only cmd values 1, 3, 7, 9 and 19 are forwarded, each behind its own CommonUtils toggle and
     * always with 2 as the second argument; for example cmd 3 with messages disabled, or cmd 5,
     * sends nothing.
     */
    public void sendCommand(int cmd, String value) {
        if (cmd == 1 && CommonUtils.isCallEnabled()) {
            settings.send(cmd, 2, value);
        } else if (cmd == 3 && CommonUtils.isMessageEnabled()) {
            settings.send(cmd, 2, value);
        } else if (cmd == 7 && CommonUtils.isQqEnabled()) {
            settings.send(cmd, 2, value);
        } else if (cmd == 9 && CommonUtils.isWechatEnabled()) {
            settings.send(cmd, 2, value);
        } else if (cmd == 19 && CommonUtils.isJwEnabled()) {
            settings.send(cmd, 2, value);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast needs the binder to be the service's in-process LocalBinder.
            service = ((BluetoothService.LocalBinder) iBinder).getService();
            // Settings gets the service before initialize runs; a failed initialize is only
            // logged, and the callback below is still installed.
            settings.setService(service);
            if (!service.initialize()) Log.e("jdoe", "Unable to initialize Bluetooth");
            Log.d("jdoe", "onServiceConnected");
            service.setGattCallback(new GattCallback() {
                @Override
                public void onDisconnected() {
                    isConnected = false;
                    address = "";
                    ApiResult apiResult = new ApiResult();
                    apiResult.setTaskId("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED");
                    ProjectContext.application.sendResult(apiResult);
                }

                @Override
                public void onConnected() {
                    isConnected = true;
                    closed = false;
                    Log.i("Debug-I", "connected");
                    // Saves the address the service reports, which the STATE_ON branch of the
                    // state receiver reads to reconnect.
                    ProjectContext.preferences.putString("WearFitAddress", service.getAddress());
                    // Message 10 makes the handler build and start a new RegisterTask, replacing
                    // the reference on each connection.
                    handler.sendEmptyMessage(10);
                    ApiResult apiResult = new ApiResult();
                    apiResult.setTaskId("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED");
                    ProjectContext.application.sendResult(apiResult);
                }

                @Override
                public void onServicesDiscovered() {
                    settings.init();
                }

                @Override
                public void onOtaData(byte[] otaData) {
                    ApiResult apiResult = new ApiResult();
                    apiResult.setTaskId("com.tormeria.ourtoken.bluetooth.le.EXTRA_DATA");
                    resultMap.put("otaData", otaData);
                    apiResult.setResultMap(resultMap);
                    ProjectContext.application.sendResult(apiResult);
                }

                @Override
                public void onDataAvailable(byte[] data) {
                    // Index 4 is read on every packet and index 7 on 0x91 packets, so each packet
                    // must decode to at least five values, and a 0x91 packet to at least eight.
                    ArrayList<Integer> values = (ArrayList<Integer>) ByteUtils.bytesToList(data);
                    if (values.get(4) == 0x91) {
                        batteryLevel = values.get(7);
                        Log.i("a", batteryLevel + "");
                        hasStatus = true;
                    } else if (values.get(4) == 0x92) {
                        hasAck = true;
                    }
                    // Order does not matter: a 0x91 packet sets hasStatus and stores the battery
                    // level; a later 0x92 sets hasAck, both flags are now true, so syncTime,
                    // syncSettings and applySetting(1) run once and both flags reset.
                    if ((values.get(4) == 0x91 || values.get(4) == 0x92) && hasStatus && hasAck) {
                        BleManager.getInstance().getSettings().syncTime();
                        BleManager.getInstance().getSettings().syncSettings();
                        BleManager.getInstance().applySetting(1);
                        hasStatus = false;
                        hasAck = false;
                    }
                    // The pattern alternates a 1000 ms pause with 800 ms of vibration seven times,
                    // and -1 plays it once; returning here means this packet is not forwarded.
                    if (values.get(4) == 0x7d) {
                        long[] pattern = {1000, 800, 1000, 800, 1000, 800, 1000, 800, 1000, 800, 1000, 800, 1000, 800};
                        vibrator.vibrate(pattern, -1);
                        return;
                    }
                    // Every other packet, including 0x91 and 0x92, is forwarded as a
                    // data-available event.
                    event.setTaskId("com.tormeria.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE");
                    resultMap.put("dataAvailable", data);
                    event.setResultMap(resultMap);
                    ProjectContext.application.sendResult(event);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With service null again, connect returns false and unbind and close skip the service
            // until it binds again.
            service = null;
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * calls getInstance; what 0 to 3 go to gattCallback, and 10 comes from onConnected.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                gattCallback.onConnected();
            } else if (msg.what == 1) {
                gattCallback.onDisconnected();
            } else if (msg.what == 2) {
                gattCallback.onServicesDiscovered();
            } else if (msg.what == 3) {
                gattCallback.onDataAvailable((byte[]) msg.obj);
            } else if (msg.what == 3) {
                gattCallback.onOtaData((byte[]) msg.obj);
            } else if (msg.what == 10) {
                // The manager is passed as the task's BleListener.
                register = new RegisterTask(BleManager.this, ProjectContext.application);
                register.start();
            }
        }
    };

    /**
     * Acts only on STATE_ON; the turning-off and turning-on states are just logged.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Debug-I", "蓝牙" + intent.getAction());
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Falls back to 0 when the extra is missing, which matches no case and is
                    // ignored.
                    int code = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Log.i("Debug-I", "蓝牙" + code);
                    switch (code) {
                        case BluetoothAdapter.STATE_TURNING_OFF: {
                            Log.i("Debug-I", "STATE_TURNING_OFF蓝牙");
                            break;
                        }
                        case BluetoothAdapter.STATE_TURNING_ON: {
                            Log.i("Debug-I", "STATE_TURNING_ON蓝牙");
                            break;
                        }
                        case BluetoothAdapter.STATE_ON: {
                            Log.i("Debug-I", "STATE_ON蓝牙");
                            // Reconnects with auto false, so scan errors still show the enable
                            // prompt or toasts.
                            if (!TextUtils.isEmpty(ProjectContext.preferences.getString("WearFitAddress")))
                                scanAndConnect(false, ProjectContext.preferences.getString("WearFitAddress"));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
