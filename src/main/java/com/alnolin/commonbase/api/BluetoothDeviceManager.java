/*
 * Links the app to one Bluetooth fitness device at a time through a lazily created singleton.
 * connect() builds a BluetoothClient for the address in the params map and registers this object
 * as its data listener. The client then calls back onConnectState, onDataMessage and parseData.
 * parseData decodes raw frames by TrainType into running fields and the shared data map, and that
 * map goes to the DeviceCallback after each update. For RUN1, startSport loads a step plan that a
 * one-second Handler task turns into speed and incline commands. A floating window reopens the
 * device screen, and finishSport uploads a summary through ApiClient before release() clears the
 * session.
 */
package com.alnolin.commonbase.api;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.bluetooth.BluetoothClient;
import com.alnolin.commonbase.model.SportStep;
import com.alnolin.commonbase.support.BleScanner;
import com.alnolin.commonbase.support.TrainType;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance fields below form one session's state, shared by connect, parseData, finishSport
 * and release. release resets most of them, but deviceType, macType, targetMode, noCount and
 * resetValue keep their values.
 */
public class BluetoothDeviceManager  implements BluetoothClient.DataListener{
    /**
     * Created on the first getInstance call. The constructor registers a receiver on
     * ProjectContext.application, so that must already be set.
     */
    private static BluetoothDeviceManager INSTANCE;
    private DeviceCallback callback;
    /**
     * Parsed from the params entry "macType" with "bt" removed, so "bt12" gives 12. Its low and
     * high bytes fill bytes 3 and 4 of every buildCommand frame.
     */
    private int macType;
    /**
     * Device address read from the params key "ads" and handed to BluetoothClient.setMacAddress.
     * release sets it to an empty string.
     */
    private String adsUrl;
    private String panelNum;
    private BluetoothClient client;
    private HashMap<String, Object> params;
    /**
     * Stops showFloatWindow from building a second window. It is cleared when the window is
     * destroyed by a click, by startSport or by release.
     */
    private boolean floatShown;
    /**
     * Set only by onConnectState and cleared by release. The reset and send methods do nothing
     * while it is false, and connect reuses the session while it is true.
     */
    private boolean connected;
    private TrainType deviceType;
    /**
     * For RUN2 this accumulates per-frame counts; for POWER it is copied from the frame.
     * finishSport uploads it as "numbers" for POWER.
     */
    private int powerCount;
    /**
     * Starts true, so the first RUN2 frame with a positive count begins a new run instead of
     * adding to an old one.
     */
    private boolean isStop = true;
    private int totalTime;
    /**
     * Number of consecutive RUN2 frames without a positive count. At 10 the run is treated as
     * stopped.
     */
    private int            noCount;
    /**
     * Only RUN2 frames set this value. finishSport uploads it as burn_cal for RUN2 and uses kcal
     * for every other type.
     */
    private float calorie;
    private float           speed;
    private int             incline;
    private float           heartRate;
    private int             kcal;
    private int             distance;//total_distance when RUN2
    /**
     * Read from bytes 5-6 of ROWING 0x0B frames and published under the key "pulpTimes".
     */
    private int             pulseTimes;
    /**
     * One map is reused for every frame and handed by reference to the callbacks. Keys from
     * earlier frames stay until release clears the map, and connect replays it through
     * onFristMessage.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * 蓝牙广播
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_STATE_CHANGED is handled; any other action falls through the switch.
            switch (action) {
                // 外围设备:系统蓝牙开关状态改变时接收到通知
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields 0, which matches no case below, so nothing happens.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (bluetoothState) {
                        // 蓝牙模块已经打开，准备使用
                        case BluetoothAdapter.STATE_ON:
                            Log.e("Debug-E","STATE_ON蓝牙");
                            // heartbeat is assigned in the constructor before the receiver is
                            // registered, so it is never null here.
                            heartbeat.startScan();

                            break;
                        // 蓝牙模块正在关闭
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("Debug-E","STATE_TURNING_OFF蓝牙");
                            heartbeat.stopScan();
                            break;
                        // 蓝牙模块正在打开
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("Debug-E","STATE_TURNING_ON蓝牙");
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * The scanner and its DeviceMessageHandler callback are set up first because the receiver
     * registered next may call heartbeat at once. Registering on the application context ties the
     * receiver to the process, not to any screen.
     */
    private BluetoothDeviceManager() {
        heartbeat = new BleScanner();
        heartbeat.setCallback(new DeviceMessageHandler(this));
        Application context = ProjectContext.application;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
    }
    /**
     * Creates the single instance on first use and returns the same one afterwards.
     */
    public static BluetoothDeviceManager getInstance() {
        if (INSTANCE == null){
            INSTANCE = new BluetoothDeviceManager();
        }
        return INSTANCE;
    }

    /**
     * mode is passed to the BluetoothClient constructor; the six-argument connect sets it and
     * release resets it to 0. targetMode is set by setMode, and the value 3 makes the next
     * float-window click open RowingActivity2, then resets it to 0.
     */
    private int mode = 0;
    private int targetMode = 0;
    /**
     * 划船机最近一次的里程，用于判断设备是否已被重置
     */
    private int resetValue = 0;

    /**
     * startSport fills this RUN1 plan from the "menus" list; stepIndex points at the current step.
     * release sets stepIndex to steps.size() so the plan counts as finished.
     */
    private List<SportStep> steps = new ArrayList<>();
    private int stepIndex = 0;
    /**
     * stepElapsed counts one-second ticks in the current step, stepDuration is that step's time,
     * and stepSpeed and stepIncline are what resetSingleBike sends.
     */
    private int stepElapsed, stepSpeed, stepIncline, stepDuration;
    /**
     * What 0 sends the start command with the current step values, and what 1 sends the stop
     * command. The no-argument Handler binds to the Looper of the thread that creates the
     * singleton.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    resetSingleBike(true, stepSpeed, stepIncline);
                    break;
                case 1:
                    resetSingleBike(false, stepSpeed, stepIncline);
                    break;
            }
        }
    };
    /**
     * startSport posts the first run, and each run posts the next one a second later until the
     * plan ends. For example, with step times 3 and 2, the third tick moves to step 1 and sends
     * its values. Two ticks later stepIndex reaches 2, which equals steps.size(), so the stop
     * command goes out and no further run is posted.
     */
    Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            stepElapsed++;
            //当前单节执行时间是否大于当前节的划分时间
            if (stepElapsed >= stepDuration) {
                stepIndex += 1;
                //判断是否有下一阶段
                if (stepIndex < steps.size()) {
                    stepDuration = steps.get(stepIndex).getTime() ;
                    stepSpeed =  steps.get(stepIndex).getSpeed();
                    stepIncline =  steps.get(stepIndex).getIncline();
                    stepElapsed = 0;
                    handler.sendEmptyMessage(0);
                    handler.postDelayed(stepTask, 1000);
                } else {//停止跑步
                    handler.sendEmptyMessage(1);
                    handler.removeCallbacks(stepTask);
                    stepElapsed = 0;
                }
            } else {
                handler.postDelayed(stepTask, 1000);
            }
        }
    };

    /**
     * 构造控制指令
     */
    public byte[] buildCommand(byte order,byte level,byte speed) {
        // Builds a 12-byte frame with macType little-endian at bytes 3-4, order at 5, level at 6
        // and speed at 7. resetSingleBike fills level with the step speed and the speed slot with
        // the step incline. For example, macType 258 puts 0x02 then 0x01 at bytes 3-4.
        return new byte[]{(byte) 0xAA, (byte) 0xAA, 0x01, toBytes(macType)[0], toBytes(macType)[1], order, level, speed, (byte) 0xA6, 0x00, 0x00, 0x55};
    }

    /**
     * 系统蓝牙开关状态变化时启动/停止的扫描器
     */
    BleScanner heartbeat;
    /**
     * 重置设备 力量设备
     */
    public synchronized void resetPower() {
        // Sends only for a connected POWER device with a live client; otherwise nothing changes,
        // not even resetValue.
        Log.e("Debug-E","重置:力量设备");
        if (deviceType == TrainType.POWER && connected && client != null) {
            resetValue = 0;
            client.sendBytes(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xA6, 0x11, 0x00, 0x00, 0x00, 0x00,(byte) 0xB7,(byte)0x55});
        }
    }
    /**
     * 重置设备 划船机
     */
    public synchronized void resetRowing() {
        // Sends only for a connected ROWING device. The 19-byte frame leads with 0x0B, the same
        // lead byte as the rowing status frames in parseData. Clearing resetValue keeps the next
        // zero-distance frame from being reported as a reset.
        Log.e("Debug-E","重置:划船机");
        if (deviceType == TrainType.ROWING && connected && client != null) {
            resetValue = 0;
            client.sendBytes(new byte[]{0x0B,
                    0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                    0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                    0x7F});
        }
    }



    public synchronized void sendHeartbeat() {
        if (deviceType == TrainType.RUN1) {
            Log.e("Debug-E","sendHaeart");
            if (connected ) {
            }
        }
    }


    /**
     * Keeps only the low 16 bits, low byte first: 0x1234 gives {0x34, 0x12}, and higher bits are
     * dropped.
     */
    public byte[] toBytes(int i) {
        byte[] result = new byte[2];
        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        return result;
    }


    /**
     * Big-endian: bytes 00 00 01 2C give 300. The result is a signed int, so a leading byte of
     * 0x80 or more gives a negative value.
     */
    public static int readUInt32BE(byte[] data, int offset) {
        int v = 0;
        v |= (data[offset] & 0xFF) << 24;
        v |= (data[offset+1] & 0xFF) << 16;
        v |= (data[offset+2] & 0xFF) << 8;
        v |= (data[offset+3] & 0xFF);
        return v;
    }

    /**
     * Big-endian: bytes 01 F4 give 500.
     */
    public static int readUInt16BE(byte[] data, int offset) {
        int v = (data[offset] & 0xFF) << 8;
        return (data[offset + 1] & 0xFF) | v;
    }

    /**
     * Acts only for a connected RUN1, BIKE1 or ROWING2 device. isStart chooses order byte 0x11 for
     * start or 0x00 for stop. Both ints are cast to byte, so a speed of 300 is sent as 44.
     */
    public synchronized void resetSingleBike(boolean isStart,int stepSpeed,int stepIncline) {
        Log.e("Debug-E","重置:单车-划船机");
        if ((deviceType == TrainType.RUN1 || deviceType == TrainType.BIKE1 || deviceType == TrainType.ROWING2) && connected && client != null) {
            client.sendBytes(buildCommand(isStart?(byte)0x11:(byte)0x00,(byte)stepSpeed,(byte)stepIncline));
            StringBuffer buffer=new StringBuffer();
            for(int i=0;i<buildCommand(isStart?(byte)0x11:(byte)0x00,(byte)stepSpeed,(byte)stepIncline).length;i++){
                buffer.append(buildCommand(isStart?(byte)0x11:(byte)0x00,(byte)stepSpeed,(byte)stepIncline)[i]);
                buffer.append("  ");
            }
        }
    }



    /**
     * Records the target and shows the float window, which is built only if it is not already up.
     */
    public void setMode(int mode) {
        this.targetMode = mode;
        showFloatWindow();
    }

    public String getMacId() {
        return MapUtils.getString(params, "macId");
    }

    public String getPanelNum() {
        return panelNum;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Stores mode before delegating, so the BluetoothClient created there receives it.
     */
    public void connect(HashMap<String, Object> params, int speedUnit, boolean isAuo, TrainType deviceType, DeviceCallback cb,int mode) {
        this.mode = mode;
        connect(params, speedUnit,isAuo, deviceType, cb);
    }

    /**
     * A null params keeps the previous map, address and macType. When not connected, an empty
     * address is reported as false, yet a client is still built. Any old client is released first
     * so only one is searching. When already connected, nothing is rebuilt: the callback gets true
     * and, for types other than RUN and BIKE, the last data map.
     */
    public void connect(HashMap<String, Object> params, int speedUnit,boolean isAuto, TrainType deviceType, DeviceCallback cb) {
        this.callback = cb;
        this.deviceType = deviceType;
        if (params != null) {
            this.params = params;
            this.adsUrl = MapUtils.getString(params, "ads");
            this.panelNum = MapUtils.getString(params, "panelNum");
            // For example, "bt3" becomes "3" and then the int 3.
            this.macType = NumberUtils.toInt(MapUtils.getString(params, "macType").replace("bt", ""));
        }
        if (!connected) {
            if (TextUtils.isEmpty(adsUrl)) {
                cb.blueConnectState(false);
            }
            if (client != null) {
                client.release();
            }
            // Uses the app-wide BaseContext.instance, so the client does not depend on the calling
            // screen.
            client = new BluetoothClient(BaseContext.instance, isAuto, speedUnit,mode);
            client.setMacAddress(adsUrl);
            client.startSearch();
            if (client != null) {
                client.setDataListener(this);
            }
        } else {
            if (cb != null) {
                cb.blueConnectState(true);
            }
            // Replays the last snapshot so a reopened screen can show values before the next frame
            // arrives.
            if (deviceType != TrainType.RUN && deviceType != TrainType.BIKE && cb != null) {
                cb.onFristMessage(data);
            }
        }
    }





    /**
     * Starts the same scanner the Bluetooth-on broadcast and a lost connection start.
     */
    public void startHeartbeat() {
        heartbeat.startScan();
    }
    /**
     * Stops the scanner; it starts again on the next Bluetooth-on broadcast or lost connection.
     */
    public void stopHeartbeat() {
        heartbeat.stopScan();
    }

    /**
     * blueConnectState comes from connect and onConnectState, onMessage mostly receives the shared
     * data map, and onFinish comes from finishSport and unbind messages. onEnd fires when a stop
     * frame follows activity, onFristMessage replays data on reconnect, and onFail reports
     * malformed frames.
     */
    public interface DeviceCallback {

        void blueConnectState(boolean isConnected);

        void onMessage(HashMap<String, Object> map);

        void onFinish(HashMap<String, Object> params);
        void onEnd();

        void onFristMessage(HashMap<String, Object> params);

        void onFail(String msg);

    }

    /**
     * Reports the macId with status value 0, where onConnectState(true) sends 2, then tears the
     * session down through release.
     */
    public void unbindDevice() {
        Log.e("onDestrey","onDestrey");
        ApiClient.getInstance().bluetoothConnect("bluetoothConnect", MapUtils.getString(params, "macId"), 0, DefaultCallback.INSTANCE);
        release();
    }


    /**
     * connected is cleared first so sends stop at once. Window and client teardown sit in a try
     * whose exceptions are ignored, so the field resets below always run.
     */
    public void release() {
        Log.e("onDestrey2","onDestrey2");
        connected = false;
        try {
            FloatWindow.destroy();
            if (client != null) {
                client.release();
            }
        } catch (Exception ignored) {
        }

        this.mode = 0;
        client = null;
        params = null;
        panelNum = "";
        adsUrl = "";
        callback = null;
        floatShown = false;
        powerCount = 0;
        isStop = true;
        totalTime = 0;
        distance = 0;
        calorie = 0;
        speed = 0;
        incline = 0;
        heartRate = 0;
        kcal = 0;
        data.clear();
        // Moving stepIndex past the plan and removing the pending stepTask stops the RUN1 step
        // sequence.
        stepIndex = steps.size();
        if (handler != null && stepTask != null) {
            handler.removeCallbacks(stepTask);
        }
    }

    public void finishSport() {
        // Both ids are read here because release at the end clears params.
        String macId = MapUtils.getString(params, "macId");
        String macType = MapUtils.getString(params, "macType");
        //防止数据异常上传
        if (calorie <= 0 && totalTime <= 0) {

        } else {
            // The upload is skipped only when both calorie and totalTime are at most 0. Because
            // only RUN2 sets calorie, other types upload whenever totalTime is positive.
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("message", "sportdata");
                JSONObject jsonObject2 = new JSONObject();
                if (deviceType == TrainType.RUN2) {
                    jsonObject2.put("run_distance", distance + "");
                    // distance 500 over totalTime 120 gives 150.
                    jsonObject2.put("avg_speed", (int) ((distance / (float) totalTime) * 36.0f));
                } else if (deviceType == TrainType.POWER) {
                    jsonObject2.put("numbers", powerCount);
                }
                jsonObject2.put("sport_time", totalTime);
                // Math.rint rounds half to even, so a calorie of 2.5 gives "2". kcal is already an
                // int, so rounding changes nothing for non-RUN2 types.
                jsonObject2.put("burn_cal", "" + (int) Math.rint(deviceType == TrainType.RUN2 ? calorie : kcal));
                jsonObject1.put("data", jsonObject2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The upload runs asynchronously, and its result goes to DefaultCallback through
            // handleResult.
            ApiClient.getInstance().uploadEquData("uploadEquData", macId, macType, jsonObject1.toString(),
                    result -> ApiClient.getInstance().handleResult(result, DefaultCallback.INSTANCE));
        }
        // Called before release so the callback and params are still set when it runs.
        if (callback != null) {
            callback.onFinish(params);
        }
        release();
    }

    public void showFloatWindow(){
        // The window is built only once per shown state, using the device type's image as a
        // tappable view.
        if (!floatShown) {
            //悬浮球显示
            ImageView imageView = new ImageView(BaseContext.instance);
            imageView.setImageResource(deviceType.getIma());
            FloatWindow.B ins = FloatWindow.with(BaseContext.instance);
            ins.setView(imageView);
            int stard=0,endLand=0;
            // In landscape both flags become 1, which changes the first argument passed to the
            // width, height, x and y setters.
            if(isLandscape(AppManager.getInstance().currentActivity())) {
                stard = 1;
                endLand=1;
            }
            ins.setWidth(endLand,0.2f);
            ins.setHeight(stard,0.2f);
            ins.setX(stard,0.8f);
            ins.setY(endLand,0.3f);
            ins.setMoveType(3,0,0);
            ins.setMoveStyle(500, new BounceInterpolator());
            ins.setFilter(false, new Class[0]);
            ins.setViewStateListener(floatListener);
            ins.setPermissionListener(floatCallback);
            ins.setDesktopShow(true);
            ins.build();
            // A click destroys the window and opens the device screen with params as
            // "intent_bean". targetMode 3 chooses RowingActivity2 once. If the current screen is
            // already the device activity, the main activity found through AppManager starts the
            // intent instead. A missing class is rethrown as NullPointerException.
            imageView.setOnClickListener(v -> {
                try {
                    FloatWindow.destroy();
                    floatShown = false;
                    Intent intent;
                    if(targetMode==3){
                        targetMode=0;
                        intent = new Intent(AppManager.getInstance().currentActivity(), Class.forName("com.alnolin.train.activity.RowingActivity2"));
                    }else{
                        intent = new Intent(AppManager.getInstance().currentActivity(), Class.forName(deviceType.getActivityClass()));
                    }
                    intent.putExtra("intent_bean", params);
                    Log.e("Debug-E","getNmae:  "+ AppManager.getInstance().currentActivity().getClass().getName());
                    if(!AppManager.getInstance().currentActivity().getClass().getName().equals(deviceType.getActivityClass())){
                        AppManager.getInstance().currentActivity().startActivity(intent);
                    }else{
                        AppManager.getInstance().findActivity(Class.forName("com.cyrenex.app.ui.MainActivity")).startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find Activity");
                }
            });
        }
        // Set outside the if, so repeated calls do not rebuild the window.
        floatShown = true;
    }


    /**
     * 是否为横屏
     */

    public boolean isLandscape(Activity activity) {
        // True only when the activity's current configuration reports landscape orientation.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    /**
     * The flag is updated before the callback so isConnected() already matches. A new connection
     * reports the macId with status 2, and a lost one restarts the scanner.
     */
    public void onConnectState(boolean state) {
        connected = state;
        if (callback != null) {
            callback.blueConnectState(state);
        }
        if (state) {
            ApiClient.getInstance().bluetoothConnect("bluetoothConnect", MapUtils.getString(params, "macId"), 2, DefaultCallback.INSTANCE);
        } else {
            heartbeat.startScan();
        }
    }


    /**
     * Handles maps sent by the client. "unbind" finishes and unbinds, which clears the callback
     * through release. "sportsEnd" ends the sport. Any other map is forwarded as-is, not merged
     * into the shared data map.
     */
    public void onDataMessage(HashMap<String, Object> map) {
        if (map.containsKey("unbind")) {
            if (callback != null) {
                callback.onFinish(params);
            }
            unbindDevice();
        } else if (map.containsKey("sportsEnd")) {
            if (callback != null) {
                    callback.onEnd();

            }
        } else {
            if (callback != null) {
                callback.onMessage(map);
            }
        }
    }

    /**
     * Only logs whether FloatWindow obtained its permission; the window code does not act on the
     * result.
     */
    private PermissionListener floatCallback = new PermissionListener() {
        @Override
        public void onSuccess() {
            Log.d("FloatWindow", "onSuccess");
        }

        @Override
        public void onFail() {
            Log.d("FloatWindow", "onFail");
        }
    };

    /**
     * Every window event is only logged.
     */
    private ViewStateListener floatListener = new ViewStateListener() {
        @Override
        public void onDismiss() {
            Log.d("FloatWindow", "onDismiss");
        }

        @Override
        public void onBackToDesktop() {
            Log.d("FloatWindow", "onBackToDesktop");
        }

        @Override
        public void onHide() {
            Log.d("FloatWindow", "onHide");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d("FloatWindow", "onMoveAnimEnd");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d("FloatWindow", "onMoveAnimStart");
        }

        @Override
        public void onShow() {
            Log.d("FloatWindow", "onShow");
        }

        @Override
        public void onPositionUpdate(int x, int y) {
            Log.d("FloatWindow", "onPositionUpdate: x=" + x + " y=" + y);
        }
    };

    /**
     * Least significant bit first: 0x05 gives [1,0,1,0,0,0,0,0]. Even for negative bytes each step
     * takes bit 0 after an arithmetic shift, so the eight bits come out correctly.
     */
    public static byte[] toBits(byte data) {
        byte[] data2 = new byte[8];
        for (int i = 0; i <= 7; i++) {
            data2[i] = (byte) (data & 0b00000001);
            data >>= 1;
        }
        return data2;
    }

    /**
     * Dispatches on deviceType. ROWING accepts 0x0A and 0x0B frames of at least 19 bytes. BIKE1
     * and RUN1 frames not starting with 0xAA use a flag-driven layout. Every other frame must have
     * at least 11 bytes and start with 0xAA, after which fixed layouts apply for RUN2, POWER,
     * RUN1, BIKE1 and ROWING2.
     */
    public void parseData(byte[] info) {
        if (deviceType == TrainType.ROWING) {
            if(info.length<19){
                return;
            }
            if(info[0]==0x0a){
                // Bytes 1 and 2 are joined as decimal text around a point: 72 and 5 give "72.5",
                // and 72 and 50 give 72.5 as well.
                heartRate=NumberUtils.toFloat((info[1]&0xff)+"."+(info[2]&0xff));
                // Bytes 3-6 form a little-endian 32-bit value.
                totalTime=(info[3]&0xff)|((info[4]&0xff)<<8)|((info[5]&0xff)<<16)|((info[6]&0xff)<<24);
                // Bytes 7-10 are joined as decimal text "ab.cd", so 1,2,3,4 gives 12.34. That is
                // scaled by 22.4/60*10, giving about 46.07.
                speed=NumberUtils.toFloat((info[7]&0xff)+""+(info[8]&0xff)+"."+(info[9]&0xff)+""+(info[10]&0xff))*22.4f/60*10;

                Log.e("Debug-E","speed: "+speed);
                // Same digit joining, times 1000: 0,1,2,5 gives "01.25", which becomes 1250.
                distance=(int)(NumberUtils.toFloat((info[11]&0xff)+""+(info[12]&0xff)+"."+(info[13]&0xff)+""+(info[14]&0xff))*1000);
                kcal=readUInt32BE(info,15);
                data.put("heart", heartRate);
                data.put("totalTime", totalTime);
                data.put("speed", speed);
                data.put("distance", distance);
                data.put("kcal", kcal);

                isStop = false;
                data.put("isStop", false);
                // isNew is false for 0x0A frames and true for 0x0B frames, so listeners can tell
                // the two apart.
                data.put("isNew", false);
                if (callback != null) {
                        callback.onMessage(data);
                }

                // Hex dump for the log: each byte becomes two lowercase digits, with negative
                // bytes first raised by 256.
                StringBuilder infoBuf = new StringBuilder("info :");
                char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                char[] chars = new char[2 * info.length];
                int index = 0;
                for (byte b : info) {
                    int bi = b;
                    if (bi < 0) bi = bi + 256;
                    chars[index++] = HEX_DIGITS[bi / 0x10];
                    chars[index++] = HEX_DIGITS[bi % 0x10];
                }
                infoBuf.append(new String(chars));
                Log.e("Debug-E",infoBuf.toString());
                return;
            }
            if(info[0]==0x0B){
                //里程归零说明设备已被重置
                if(resetValue>0&&readUInt32BE(info,11)==0){
                    data.put("isReset", true);
                    callback.onMessage(data);
                    resetValue=0;
                    return;
                }
                heartRate=info[1]&0xff;
                // In this frame totalTime is little-endian at bytes 3-4, while pulseTimes, speed,
                // distance and kcal are big-endian. Bytes 9-10 are skipped. Speed 2500 gives 25.0.
                totalTime=readUInt16(info,3);
                pulseTimes=readUInt16BE(info,5);
                speed=readUInt16BE(info,7)/1000f*10;
                distance=readUInt32BE(info,11);
                // resetValue is set only once totalTime exceeds 10, so early zero distances are
                // not taken as resets.
                if(totalTime>10){
                    resetValue=distance;
                }
                kcal = readUInt32BE(info, 15);

                data.put("heart", heartRate);
                data.put("totalTime", totalTime);
                data.put("speed", speed);
                data.put("distance", distance);
                data.put("kcal", kcal);
                data.put("pulpTimes", pulseTimes);
                isStop = false;
                data.put("isStop", false);
                data.put("isReset", false);
                data.put("isNew", true);
                Log.e("Debug-E","speed: "+speed+" totalTime:  "+totalTime+"  distance:"+distance+" runKcal:"+kcal);
                if (callback != null) {

                        callback.onMessage(data);

                }
                return;
            }
        } else if (deviceType == TrainType.BIKE1 && info.length >= 2 && info[0] != (byte) 0xAA) {//分解指令解析
            // The first two bytes are flag bits, read least significant first. Each field a flag
            // marks as present moves index past its width. Speed at bytes 2-3 is read only when
            // bit 0 is clear. For example, flags 0x00 0x00 followed by 0xE8 0x03 give speed
            // 1000/100*10 = 100.
            byte[] temp = toBits(info[0]);
            byte[] temp2 = toBits(info[1]);
            boolean more_data = temp[0] != 0;
            boolean total_distance = temp[1] != 0;
            boolean step_count = temp[2] != 0;
            boolean stroke_count = temp[3] != 0;
            boolean kcal = temp[4] != 0;
            boolean kcal_hour = temp[5] != 0;
            boolean kcal_min = temp[6] != 0;
            boolean pulse_count = temp[7] != 0;
            boolean elapsed_time = temp2[0] != 0;
            boolean size = temp2[1] != 0;
            boolean distance_size = temp2[2] != 0;
            boolean todo = temp2[3] != 0;
            Log.e("Debug-E", Arrays.toString(temp) + " " + Arrays.toString(temp2));
            float speed = 0;
            float distance = 0;
            float incline_n1 = 0;
            float kcal_num = 0;
            int index = 2;
            int heartv = 0;
            int elapsed_v = 0;
            if (!more_data) {
                // Every read is checked first; a frame too short for a flagged field returns
                // without changing any state or calling back.
                if (!inRange(info, 2, 2)) return;
                speed = readUInt16(info, 2) / 100f * 10;
                index = 4;
            }
            if (total_distance) {
                index += 2;
            }
            if (step_count) {
                if (!inRange(info, index, 2)) return;
                readUInt16(info, index);
                index += 2;
            }
            if (stroke_count) {
                index += 2;
            }
            // The local names do not match what is stored: the 3-byte field under bit 4 becomes
            // distance, and the 2-byte field under bit 5 becomes incline.
            if (kcal) {
                if (!inRange(info, index, 3)) return;
                distance = (float) readUInt24(info, index) / 1f;
                index += 3;
            }
            if (kcal_hour) {
                if (!inRange(info, index, 2)) return;
                incline_n1 = (float) readUInt16(info, index) / 1f;
                index += 2;
            }
            if (kcal_min) {
                if (!inRange(info, index, 2)) return;
                readUInt16(info, index);
                index += 2;
            }
            if (pulse_count) {
                index += 2;
            }
            // Two bytes are read into kcal_num, but index moves 5, skipping three more bytes.
            if (elapsed_time) {
                if (!inRange(info, index, 2)) return;
                kcal_num = readUInt16(info, index) / 1f;
                index += 5;
            }
            if (size) {
                if (!inRange(info, index, 1)) return;
                heartv = info[index] & 0xFF;
                index += 1;
            }
            if (distance_size) {
                index += 1;
            }
            // The last flagged 2-byte field becomes totalTime. index does not advance because
            // nothing is read after it.
            if (todo) {
                if (!inRange(info, index, 2)) return;
                elapsed_v = readUInt16(info, index);
            }
            // Every field is overwritten, so a value whose flag is absent becomes 0.
            heartRate = heartv;
            totalTime = elapsed_v;
            this.speed = speed;
            incline = (int) incline_n1;
            this.distance = (int) distance;
            this.kcal = (int) kcal_num;
            Log.e("Debug-E", "|speed:" + this.speed + "|totalDistance:" + this.distance + "|runKcal:" + this.kcal + "|totalTime:" + totalTime + "|incline:" + incline);
            data.put("heart", heartRate);
            data.put("totalTime", totalTime);
            data.put("speed", this.speed);
            data.put("incline", incline);
            data.put("distance", this.distance);
            data.put("kcal", this.kcal);
            isStop = false;
            data.put("isStop", false);

            if (callback != null) {

                    callback.onMessage(data);
            }
            return;
        } else if (deviceType == TrainType.RUN1 && info.length >= 2 && info[0] != (byte) 0xAA) {//分解指令解析
            // Same flag scheme as BIKE1: speed is read only when bit 0 is clear. For example,
            // flags 0x04 0x00 put speed at bytes 2-3 and a 24-bit distance at bytes 4-6.
            byte[] temp = toBits(info[0]);
            byte[] temp2 = toBits(info[1]);
            boolean instantaneous_speed = temp[0] != 0;
            boolean average_speed = temp[1] != 0;
            boolean total_distance = temp[2] != 0;
            boolean inclination = temp[3] != 0;
            boolean positive_elevation_gain = temp[4] != 0;
            boolean instantaneous_pace = temp[5] != 0;
            boolean average_pace = temp[6] != 0;
            boolean total_energy = temp[7] != 0;
            boolean energy_per_hour = temp2[0] != 0;
            boolean energy_per_minute = temp2[1] != 0;
            boolean heartrate = temp2[2] != 0;
            boolean metabolic_equivalent = temp2[3] != 0;
            Log.e("Debug-E", Arrays.toString(temp) + " " + Arrays.toString(temp2));
            float i_speed = 0;
            float a_speed = 0;
            float t_distance = 0;
            int incline_n1 = 0;
            float ramp_n2 = 0;
            float total_energy_n1 = 0;
            int elapsed_v = 0;
            int index = 2;
            if (!instantaneous_speed) {
                if (!inRange(info, index, 2)) return;
                i_speed = (float) (readUInt16(info, index) / 100f * 10);
                index += 2;
            }
            if (average_speed) {
                if (!inRange(info, index, 2)) return;
                a_speed = (float) (readUInt16(info, index) / 100f * 10);
                index += 2;
            }
            if (total_distance) {
                if (!inRange(info, index, 3)) return;
                t_distance = (float) readUInt24(info, index) / 1f;
                index += 3;
            }
            // Of the 4 bytes, the first pair is only logged; the second pair divided by 10 becomes
            // incline.
            if (inclination) {
                if (!inRange(info, index, 4)) return;
                incline_n1 = readUInt16(info, index);
                index += 2;
                ramp_n2 = (float) readUInt16(info, index) / 10f;
                index += 2;
            }
            if (positive_elevation_gain) {
                index += 4;
            }
            if (instantaneous_pace) {
                index += 1;
            }
            if (average_pace) {
                index += 1;
            }
            // Two bytes are read, but index moves 5.
            if (total_energy) {
                if (!inRange(info, index, 2)) return;
                total_energy_n1 = (float) readUInt16(info, index) / 1f;
                index += 5;
            }
            if (energy_per_hour) {
                index += 1;
            }
            if (energy_per_minute) {
                index += 1;
            }
            // The 2-byte value under this flag becomes totalTime.
            if (heartrate) {
                if (!inRange(info, index, 2)) return;
                elapsed_v = readUInt16(info, index);
            }
            Log.e("蓝牙数据：", "Instantaneous_Speed：" + i_speed + "\n" +
                    "Average Speed：" + a_speed + "\n" +
                    "Total Distance：" + t_distance + "\n" +
                    "Inclination：" + incline_n1 + "\n" +
                    "Ramp Angle：" + ramp_n2 + "\n" +
                    "Total Energy：" + total_energy_n1 + "\n" +
                    "Elapsed Time：" + elapsed_v + "\n");
            // The first frame with zero speed after real activity (previous speed, distance and
            // kcal positive, totalTime above 10) only marks the run stopped and keeps the last
            // readings. The next frame finds isStop true and overwrites everything with its own
            // values.
            if (!isStop && i_speed == 0 && speed > 0 && distance > 0 && kcal > 0&&totalTime>10) {
                isStop = true;
                data.put("isStop", true);
            } else {
                totalTime = elapsed_v;
                speed = i_speed;
                incline = (int) ramp_n2;
                distance = (int) t_distance;
                kcal = (int) total_energy_n1;
                isStop = false;
                data.put("isStop", false);
            }
            Log.e("Debug-E", "|speed:" + speed + "|totalDistance:" + distance + "|runKcal:" + kcal + "|totalTime:" + totalTime);
            data.put("totalTime", totalTime);
            data.put("speed", speed);
            data.put("incline", incline);
            data.put("distance", distance);
            data.put("kcal", kcal);
            // isCommon marks frames decoded from the flag-driven RUN1 layout.
            data.put("isNew", true);
            data.put("isCommon", true);
            if (callback != null) {
                    callback.onMessage(data);
            }
            return;
        }
        // ROWING frames with other lead bytes also end up here.
        if (info.length < 11) {
            Log.e("Debug-E", "长度不对");
            if (callback != null) {
                    callback.onFail("传输长度不对");
            }
            return;
        }
        if (info[0] != (byte) 0xAA) {
            if (callback != null) {
                    callback.onFail("不是以规定格式开头");
            }
            return;
        }
        if (deviceType == TrainType.RUN2) {
            // Byte 5 is a signed per-frame count. While stopped, a positive count starts a run.
            // While running, counts add up, positive frames add one to totalTime, and other frames
            // raise noCount. For example, starting from stopped, counts 3, 2, 0 give powerCount 5,
            // totalTime 2 and noCount 1.
            int value2     = info[5];
            if (isStop) {
                if (value2 > 0) {
                    powerCount = value2;
                    totalTime++;
                    isStop = false;
                }
                noCount = 0;
            } else {
                powerCount += value2;
                if (value2 > 0) {
                    totalTime++;
                    noCount = 0;
                } else {
                    noCount++;
                }
                //连续10次无计数视为停止
                if (noCount >= 10) {
                    powerCount = 0;
                    isStop = true;
                    totalTime = 0;
                }
            }
            // Per-count params scale the total: circle_distance "2.5" with 5 counts gives a
            // distance of 12.
            distance = (int) (NumberUtils.toFloat(MapUtils.getString(params, "circle_distance")) * powerCount);
            calorie = NumberUtils.toFloat(MapUtils.getString(params, "circle_calorie")) * powerCount;
            data.put("totalNum", powerCount);
            data.put("totalTime", totalTime);
            data.put("isStop", isStop);
            data.put("noNum", noCount);
            data.put("num", value2);
            data.put("isNew", false);
            if (callback != null) {
                    callback.onMessage(data);
            }

        } else if (deviceType == TrainType.POWER) {
            // Shorter frames are dropped without any callback.
            if (info.length < 16) {
                return;
            }
            int showType   = info[2] & 0xFF;
            // Big-endian pairs: weight at bytes 4-5, average at 6-7, time at 8-9, count at 10-11,
            // kcal at 12-13 and dis at 14-15.
            int weight     = readUInt16BE(info, 4);
            int weight_avg = readUInt16BE(info, 6);
            // POWER frames update the totalTime, kcal and powerCount fields used by finishSport.
            totalTime  = readUInt16BE(info, 8);
            int totalNum   = readUInt16BE(info, 10);
            powerCount = totalNum;
            kcal       = readUInt16BE(info, 12);
            int dis        = readUInt16BE(info, 14);
            data.put("weight", weight);
            data.put("weight_avg", weight_avg);
            data.put("totalTime", totalTime);
            data.put("totalNum", totalNum);
            data.put("kcal", kcal);
            data.put("dis", dis);

            if (callback != null) {
                    callback.onMessage(data);
            }

        } else if (deviceType == TrainType.RUN1) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < info.length; i++) {
                buffer.append(info[i]);
                buffer.append("  ");
            }
            Log.e("Debug-E", "info :" + buffer);
            // A byte 5 of 0x11 marks a status frame of at least 14 bytes. readUInt16LE takes its
            // first byte as the high one, so 0x01 0x2C gives 300. Distance is multiplied by 10, so
            // 15 becomes 150.
            if (info[5] == (byte) 0x11) {
                if (info.length < 14) {
                    return;
                }
                speed = info[6] & 0xFF;
                incline = info[7] & 0xFF;
                totalTime = readUInt16LE(new byte[]{info[8], info[9]});
                distance=readUInt16LE(new byte[]{info[10], info[11]})*10;
                kcal = readUInt16LE(new byte[]{info[12], info[13]});
                data.put("totalTime", totalTime);
                data.put("speed", speed);
                data.put("incline", incline);
                data.put("distance", distance);
                data.put("kcal", kcal);
                isStop = false;
                data.put("isStop", false);
                data.put("isNew", false);
                if (callback != null) {
                        callback.onMessage(data);
                }

            } else {
                // Any other byte-5 value ends the run. If there was activity, onEnd fires;
                // otherwise the stopped state is pushed. isStop is then set true, so onEnd fires
                // once per transition.
                if(distance>0&&totalTime>10&&!isStop){
                    if (callback != null) {
                            callback.onEnd();
                    }
                }else {
                    isStop = true;
                    data.put("isStop", true);
                    data.put("isNew", false);
                    if (callback != null) {
                            callback.onMessage(data);
                    }
                }
               isStop = true;

            }
        } else if (deviceType == TrainType.BIKE1 || deviceType == TrainType.ROWING2) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < info.length; i++) {
                buffer.append(info[i]);
                buffer.append("  ");
            }
            // A status frame needs 15 bytes. Speed at 6-7 is divided by 10 (0x00 0xFA gives 25.0),
            // and incline comes from byte 14.
            if (info[5] == (byte) 0x11) {
                if (info.length < 15) {
                    return;
                }
                speed = (float) (readUInt16LE(new byte[]{info[6], info[7]}) / 10f);
                totalTime = readUInt16LE(new byte[]{info[8], info[9]});
                distance = (int)(readUInt16LE(new byte[]{info[10], info[11]}) * 10f);
                kcal = readUInt16LE(new byte[]{info[12], info[13]});
                incline = info[14] & 0xFF;
                data.put("totalTime", totalTime);
                data.put("speed", speed);
                data.put("incline", incline);
                data.put("distance", distance);
                data.put("kcal", kcal);
                isStop = false;
                data.put("isStop", false);


                if (callback != null) {
                        callback.onMessage(data);
                }

            } else {
                // Same end-of-run transition as the RUN1 branch: onEnd fires once, and later
                // frames only repeat the stopped state.
                if(distance>0&&totalTime>10&&!isStop){
                    if (callback != null) {
                            callback.onEnd();
                    }
                }else {
                    isStop = true;
                    data.put("isStop", true);
                    if (callback != null) {
                            callback.onMessage(data);
                    }

                }
                isStop = true;

            }
        }
    }

    /**
     * Little-endian: 0x2C 0x01 gives 300.
     */
    public static int readUInt16(byte[] data, int offset) {
        int v = 0;
        v |= (data[offset] & 0xFF) << 0;
        v |= (data[offset + 1] & 0xFF) << 8;
        return v;
    }
    /**
     * Reads only data[0] and data[1], with the first as the high byte: {0x01, 0x2C} gives 300.
     */
    public static int readUInt16LE(byte[] data) {
        int n = 0;
        for (int i = 0; i < 2; i++) {
            n += (data[i] & 0xFF) << (8 * (1 - i));
        }
        return n;
    }

    /**
     * True when offset..offset+length-1 lies inside the array. For example, a 6-byte array with
     * offset 4 and length 2 passes.
     */
    private static boolean inRange(byte[] data, int offset, int length) {
        return offset >= 0 && offset + length <= data.length;
    }

    /**
     * Little-endian: 0x10 0x27 0x00 gives 10000.
     */
    public static int readUInt24(byte[] data, int offset) {
        int v = 0;
        v |= (data[offset] & 0xFF) << 0;
        v |= (data[offset + 1] & 0xFF) << 8;
        v |= (data[offset + 2] & 0xFF) << 16;
        return v;
    }


    /**
     * The device screen opens first; a missing activity class throws before any command is sent.
     */
    public void startSport(String cmd) {
        try {
            FloatWindow.destroy();
            floatShown = false;
            Intent intent = new Intent(AppManager.getInstance().currentActivity(), Class.forName(deviceType.getActivityClass()));
            intent.putExtra("intent_bean", params);
            AppManager.getInstance().currentActivity().startActivity(intent);
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Can not find Activity");
        }
        if (deviceType == TrainType.RUN1) {
            try {
                steps.clear();
                List list = MapUtils.getList(MapUtils.jsonToMap(cmd), "menus");
                for (int i = 0; i < list.size(); i++) {
                    SportStep sportStep = MapUtils.toBean((Map) list.get(i), SportStep.class);
                    steps.add(sportStep);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With an empty plan, the start command reuses the previous step values. The task then
            // sends stop once stepElapsed reaches whatever stepDuration last held.
            if(steps.size()>0) {
                stepDuration = steps.get(0).getTime();
                stepSpeed = steps.get(0).getSpeed();
                stepIncline = steps.get(0).getIncline();
            }
            resetSingleBike(true,stepSpeed,stepIncline);
            // Counters are reset after the start command, and the first tick comes one second
            // later.
            this.stepIndex = 0;
            this.stepElapsed = 0;
            handler.postDelayed(stepTask, 1000);
        } else {
            sendString(cmd);
        }

    }
    /**
     * The command is dropped silently while there is no connected client.
     */
    public synchronized void sendString(String cmd) {
        if (!connected||client == null) return;
        client.sendMessage(cmd);
    }

    // Other names the callers use for the members above.
    public void sendCommand(boolean isStart, int stepSpeed, int stepIncline) { resetSingleBike(isStart, stepSpeed, stepIncline); }
    /**
     * Same as unbindDevice: reports status 0 and releases the session.
     */
    public void disconnect() { unbindDevice(); }
}
