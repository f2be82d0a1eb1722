/*
 * Wraps a Bluetooth connection. It scans for one device matched by name or address, connects to
 * it, sends length-prefixed messages split into packets paced on a Handler, and reassembles
 * incoming chunks into JSON for a listener. Connection events and received bytes arrive as
 * messages on handler. In non-client mode the user's profile is sent one second after connecting
 * and incoming data is framed, while in client mode raw bytes go straight to parseData. Call
 * setMacAddress before startSearch, and call release when done.
 */
package com.alnolin.commonbase.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.bluetoothlib.BluetoothFactory;
import com.example.bluetoothlib.core.BluetoothConnection;
import com.example.bluetoothlib.core.DeviceScanner;
import com.example.bluetoothlib.core.DeviceSearchCallback;
import com.example.bluetoothlib.scan.DefaultDeviceScanner;
import com.example.bluetoothlib.standard.StandardConnection;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.model.Packet;
import com.alnolin.commonbase.support.ByteAccumulator;
import com.ralrolor.projectframe.util.MapUtils;

import java.io.IOException;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothClient {

    /**
     * True passes received bytes through raw. False uses length-framed JSON and sends the profile
     * on connect.
     */
    private boolean clientMode;
    private Context context;

    private BluetoothAdapter bluetoothAdapter;
    private String tag = "BluetoothClient";
    private BluetoothConnection bluetoothConnection = null;
    private int mode = 0;

    private DeviceScanner connection;
    private DeviceSearchCallback deviceCallback;
    private String macAddress;
    /**
     * Counts scans finished without a match since the last startSearch; onScanFinished gives up
     * once it exceeds 3.
     */
    private int retryCount;
    private boolean connected;

    /**
     * The constructor body runs after field initializers and the instance block, so handler and
     * deviceCallback already exist here. Both Handlers use the no-argument constructor, which
     * binds them to the current thread's Looper, so the client must be built on a thread that has
     * one.
     */
    public BluetoothClient(Context context, boolean clientMode, int mode, int service) {
        this.context = context;
        this.clientMode = clientMode;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothConnection = bluetoothCreator(handler, context, mode, service);
    }

    // 开始蓝牙检测
    public BluetoothClient startSearch() {
        // 判断是否支持蓝牙设备
        if (!checkBluetoothSupported()) {
            return this;
        }

        // Unlike setMacAddress, this does not try to enable the adapter; it only warns and
        // returns.
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(context, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
            return this;
        }

        Log.e("bluetoothCreator", "## 创建蓝牙连接，自动模式");
        connection = new DefaultDeviceScanner(context, deviceCallback);
        // Resetting connected and retryCount gives each search a fresh budget of four scans.
        connected = false;
        retryCount = 0;
        connection.startScan();
        return this;
    }

    // 创建蓝牙连接
    private BluetoothConnection bluetoothCreator(Handler handler, Context context, int mode, int service) {
        BluetoothConnection bluetooth = null;
        // The connection reports through this callback built on handler, whose handleMessage below
        // reacts to the codes. The mode and service arguments go to the library unchanged.
        HandlerCallback callback = new HandlerCallback(handler);
        if (this.mode == 0) {
            Log.e("bluetoothCreator", "## 创建蓝牙连接，自动模式");
            bluetooth = BluetoothFactory.createConnection(context, mode, callback, service);
        } else if (this.mode == 0) {
            Log.e("bluetoothCreator", "## 创建蓝牙连接，标准模式");
            bluetooth = new StandardConnection(context, callback);
        } else if (this.mode == 0) {
            Log.e("bluetoothCreator", "## 创建蓝牙连接，BLE模式");
            bluetooth = BluetoothFactory.createConnection(context, mode, callback, service);
        }
        return bluetooth;
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes handled: 1 logs a state change, 4 reports connected, 6 reports failure, 3 logs
            // the bytes in msg.obj, and 2 handles received bytes. Any other code is ignored.
            switch (msg.what) {
                case 1:
                    Log.e(tag, "## 消息状态发生改变: " + msg.arg1);
                    switch (msg.arg1) {
                        case 3:
                            Log.e(tag, "连接到");
                            break;
                        case 2:
                            Log.e(tag, "连接中....");
                            break;
                        case 1:
                        case 0:
                            Log.e(tag, "未连接");
                            break;
                    }
                    break;

                case 4:
                    Log.e(tag, "已连接到:  " + msg.getData().getString("device_name"));
                    if (listener != null) ((BluetoothDeviceManager)listener).onConnectState(true);
                    if (!clientMode) {
                        // Frame layout: the body's byte count as decimal ASCII digits, then the
                        // body. A 57-byte profile becomes 59 bytes starting with "57{", and an
                        // empty profile (no token) gives the single byte "0".
                        byte[] size = (("" + buildUserInfo().getBytes().length).getBytes());
                        byte[] personInfo = new byte[size.length + buildUserInfo().getBytes().length];
                        System.arraycopy(size, 0, personInfo, 0, size.length);
                        System.arraycopy(buildUserInfo().getBytes(), 0, personInfo, size.length, buildUserInfo().getBytes().length);
                        String string = new String(personInfo);
                        // Sent 1000 ms after the connect event, through the same paced packet
                        // queue that sendMessage uses.
                        sendHandler.postDelayed(()->{
                            sendPacket(string, personInfo);
                        }, 1000L);

                    }
                    break;

                case 6:
                    Log.e(tag, "连接失败:  " + msg.getData().getString("toast"));
                    if (listener != null) ((BluetoothDeviceManager)listener).onConnectState(false);
                    break;

                case 3: //发送
                    byte[] write = (byte[]) msg.obj;
                    StringBuffer writeBuffer = new StringBuffer();
                    for (int i = 0; i < write.length; i++) {
                        writeBuffer.append(write[i]);
                        writeBuffer.append("   ");
                    }

                    Log.e(tag, "发送:  " + writeBuffer.toString());
                    break;

                case 2: // 接收

                    // Client mode hands every chunk to parseData unframed and skips all reassembly
                    // state below.
                    if (clientMode) {
                        if (listener != null)
                            ((BluetoothDeviceManager)listener).parseData(((byte[]) msg.obj));
                        return;
                    }

                    long nowTime = System.currentTimeMillis();
                    long diff = nowTime - lastReceiveTime;
                    // A gap of over 300 ms since the last chunk abandons any partly built frame,
                    // so this chunk is read as a new header.
                    if (diff > 300L) {
                        expectingHeader = true;
                        receiveBuffer.reset();
                        expectedLength = 0;
                    }
                    lastReceiveTime = nowTime;

                    // Any exception, such as parseInt on header text that is not digits, ends
                    // handling of this chunk with no callback.
                    try {
                        byte[] val = (byte[]) msg.obj;
                        String str = new String(val);
                        Log.e(tag, "size " + val.length + "   收到：" + str);

                        if (expectingHeader) { //需要包头时，包头为正文长度，其后是以{开头的json字符串
                            if (str.contains("{")) {
                                // The digits before the first '{' form the header. For "12{..."
                                // bodyLen is 12 and expectedLength is 14, covering header plus
                                // body. With no digits, the chunk's own length is taken as the
                                // whole frame.
                                String sHeader = str.substring(0, str.indexOf("{"));
                                if (sHeader.length() > 0) {
                                    int sz = sHeader.length();
                                    byte[] heads = new byte[sz];

                                    for (int i = 0; i < sHeader.length(); i++) {
                                        heads[i] = ((byte[]) msg.obj)[i];
                                    }
                                    sHeader = new String(heads);
                                    int bodyLen = Integer.parseInt(sHeader);
                                    expectedLength = bodyLen + heads.length;
                                } else {
                                    expectedLength = val.length;
                                }
                            } else {
                                // A first chunk without '{' cannot start a frame, so it is dropped
                                // and framing stays reset.
                                expectingHeader = true;
                                receiveBuffer.reset();
                                expectedLength = 0;
                                break;
                            }

                            receiveBuffer.allocate(expectedLength);
                            receiveBuffer.append(val);
                            expectingHeader = false;
                            // A zero byte at the frame's last index is taken as not yet received.
                            // Handling stops, and later chunks are appended until that index is
                            // filled.
                            if (receiveBuffer.getData()[expectedLength - 1] == 0) break;

                            String allString = new String(receiveBuffer.getData());
                            Log.e(tag, "接受:  " + allString);
                            // Everything before the first '{' is cut off, leaving only the JSON
                            // text for MapUtils.jsonToMap.
                            allString = allString.substring(allString.indexOf("{"), allString.length());
                            try {
                                if (listener != null) {
                                    ((BluetoothDeviceManager)listener).onDataMessage(MapUtils.jsonToMap(allString));
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }

                            // Framing resets after each completed frame, even when parsing threw,
                            // so the next chunk is read as a header.
                            expectedLength = 0;
                            expectingHeader = true;
                            receiveBuffer.reset();
                            break;
                        }

                        // A continuation chunk is appended to the frame started earlier and
                        // checked with the same last-byte test.
                        receiveBuffer.append(val);
                        if (receiveBuffer.getData()[expectedLength - 1] == 0) break;
                        String allString = new String(receiveBuffer.getData());
                        Log.e(tag, "接受:  " + allString);
                        allString = allString.substring(allString.indexOf("{"), allString.length());
                        try {
                            if (listener != null) {
                                ((BluetoothDeviceManager)listener).onDataMessage(MapUtils.jsonToMap(allString));
                            }
                        } catch (Exception err) {
                        }

                        expectedLength = 0;
                        expectingHeader = true;
                        receiveBuffer.reset();
                    } catch (Exception err) {
                    }


                    break;
            }
        }
    };

    /**
     * Every use casts this to BluetoothDeviceManager, so callers must pass one; null silences all
     * callbacks.
     */
    private DataListener listener;

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    private ByteAccumulator receiveBuffer = new ByteAccumulator();
    private boolean expectingHeader = true;
    private int expectedLength;
    private long lastReceiveTime;

    public interface DataListener {

    }

    public boolean checkBluetoothSupported() {
        if (bluetoothAdapter == null) {
            Toast.makeText(context, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 发送数据格式
    public String buildUserInfo() {
        // Returns "" when no token is stored. Keys i, n, s and d carry the icon_url, username, sex
        // and user_id prefs.
        if (LoginManager.getInstance().getToken() == null) return "";
        JSONObject jo = new JSONObject();
        try {
            jo.put("i", LoginManager.getInstance().getPref("icon_url"));
            jo.put("n", LoginManager.getInstance().getPref("username"));
            jo.put("s", LoginManager.getInstance().getPref("sex"));
            jo.put("d", LoginManager.getInstance().getPref("user_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Framed like the profile sent on connect: the byte count in decimal digits, then the message
     * bytes. The frame is split by Packet.split and queued on sendHandler.
     */
    public synchronized void sendMessage(String message) {
        byte[] size = ((("" + message.getBytes().length).getBytes()));
        byte[] personInfo = new byte[size.length + message.getBytes().length];
        System.arraycopy(size, 0, personInfo, 0, size.length);
        System.arraycopy(message.getBytes(), 0, personInfo, size.length, message.getBytes().length);
        String string = new String(personInfo);
        Log.e(tag, "setMessage:  " + string + "size:" + personInfo.length);
        Queue<Packet> q = Packet.split(personInfo);
        Message m = Message.obtain();
        m.what = 1;
        m.obj = q;
        sendHandler.sendMessage(m);

    }

    public BluetoothClient bondAndConnect(BluetoothDevice device) {
        Log.e("Debug-E", "bondAndConn");
        //连接蓝牙
        if (!checkBluetoothSupported()) {
            return this;
        }
        try {
            bluetoothConnection.connect(device.getAddress(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Queue<Packet> q = (Queue<Packet>) msg.obj;
                    if (!q.isEmpty()) {
                        Packet p = q.remove();
                        if (p != null) {
                            Message m = Message.obtain();
                            m.what = 1;
                            m.obj = q;
                            // The next step is scheduled before this write, so packets go out one
                            // every 180 ms and a failed write does not stop the rest. An empty
                            // queue or a null packet ends the chain by removing pending steps for
                            // that queue.
                            sendHandler.sendMessageDelayed(m, 180);
                            try {
                                bluetoothConnection.write(p.getBytes());
                                String string = new String(p.getBytes());
                                Log.e(tag, "发送：" + string);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            sendHandler.removeMessages(1, q);
                        }
                    } else {
                        sendHandler.removeMessages(1, q);
                    }
                    break;

            }

        }
    };


    /**
     * Paced like sendMessage but takes an already framed byte array; st is used only in the log.
     */
    public void sendPacket(String st, byte[] bytes) {
        Log.e(tag, "发送11:  " + st + "size:" + bytes.length);
        Queue<Packet> q = Packet.split(bytes);
        Message m = Message.obtain();
        m.what = 1;
        m.obj = q;
        sendHandler.sendMessage(m);

    }

    /**
     * Writes straight to the connection with no framing, splitting or 180 ms pacing, and logs each
     * byte as a signed decimal.
     */
    public synchronized void sendBytes(byte[] bytes) {
        try {
            bluetoothConnection.write(bytes);
            StringBuffer writeBuffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                writeBuffer.append(bytes[i]);
                writeBuffer.append("   ");
            }
            Log.e(tag, "sendMessageByte:  " + writeBuffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the target that onDeviceFound compares with both the device name and its address. If
     * the adapter is off, it tries to turn it on and toasts whether enable succeeded.
     */
    public BluetoothClient setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        Log.e("Debug-E", "macAddress   " + macAddress);
        //启用蓝牙
        if (!checkBluetoothSupported()) {
            return this;
        }

        if (!bluetoothAdapter.isEnabled()) {
            if (bluetoothAdapter.enable()) Toast.makeText(context, "蓝牙打开成功", Toast.LENGTH_SHORT).show();
            else Toast.makeText(context, "蓝牙打开失败", Toast.LENGTH_SHORT).show();

        } else {
            Log.e("Debug-E", "蓝牙已打开");
        }

        return this;
    }

    /**
     * Stops the connection and any scan and drops partly received data. The first two steps are
     * skipped if their objects were never created.
     */
    public void release() {
        if (bluetoothConnection != null) bluetoothConnection.stop();
        if (connection != null) connection.stopScan();
        receiveBuffer.reset();
    }

    {
        deviceCallback = new DeviceSearchCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // macAddress is dereferenced here, so setMacAddress must come before startSearch.
                // On a match, connected is set so that a later onScanFinished does not rescan.
                if (macAddress.equals(device.getName())) {
                    Log.e(tag, "找到这个设备" + device.getName());
                    bondAndConnect(device);
                    connected = true;
                    if (connection != null) connection.stopScan();
                } else if (macAddress.equals(device.getAddress())) {
                    Log.e(tag, "找到这个设备" + device.getName());
                    bondAndConnect(device);
                    connected = true;
                    if (connection != null) connection.stopScan();
                }
            }

            @Override
            public void onScanFinished() {
                Log.e(tag, "搜索完成");
                // Trace with no match: finishes 1 to 3 raise retryCount to 3 and rescan. The
                // fourth finish makes it 4, above 3, and reports failure, so four scans run in
                // all.
                if (!connected) {
                    retryCount++;
                    if (retryCount > 3) {
                        if (listener != null) ((BluetoothDeviceManager)listener).onConnectState(false);
                        return;
                    }
                    connection.startScan();
                }
            }
        };

    }

}
