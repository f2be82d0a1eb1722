/*
 * Base for the run screens: it adds a socket room connection with a heartbeat, plus
 * floating-window exit handling. connect builds the socket and marks the next reply as the
 * room-entry reply. onMessageResponse starts the heartbeat timer and calls refreshCurrentFragment
 * on a type 10 entry reply, and passes other messages to handleMessageType. sendMessage resets the
 * shared message counter, and releaseConnection drops the timer so a later entry can start a new
 * one. Subclasses supply the refresh, message handling, closing and upload steps.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.alnolin.train.socket.MessageListener;
import com.alnolin.train.socket.SocketConnection;
import com.yanbo.lib_screen.VApplication;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

import okhttp3.OkHttpClient;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RunBaseActivity extends BaseActivity implements MessageListener {

    private SocketConnection connection;//长连接对象
    /**
     * The counter is static, so all instances share it. sendMessage resets it to 0, so any
     * outgoing message postpones the next heartbeat.
     */
    private static int messageCount;//心跳包计时器,用于发送心跳包
    private Timer heartbeatTimer;
    /**
     * Set by connect so that the first socket reply is treated as the room-entry answer;
     * onMessageResponse clears it after any parsed reply.
     */
    boolean waitingForRoomEnter = false;
    boolean heartbeatStarted = false;
    /** 是否进入划船模式 */
    protected boolean rowing;

    /**
     * 发送心跳包
     */
    Handler heartbeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 801:
                    // On each message with what 801, the count goes up by one. When it passes 10,
                    // that is on the 11th tick since the last send, it is reset and a type 0
                    // message is sent through sendMessage.
                    messageCount++;
                    if (messageCount > 10) {
                        messageCount = 0;
                        RunBaseActivity.this.sendMessage("{\"type\":0}");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VApplication.init(BaseContext.instance);
    }

    public void ensureFloatingAndExit() {
        if (com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().check(this)) {
            BluetoothDeviceManager.getInstance().showFloatWindow();
            finish();
        } else {
            //没有悬浮窗权限,打开悬浮窗授权提示
            com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().apply(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 11: if overlay permission is now granted, the float window is shown and
        // closeActivity runs. Otherwise the user confirms whether to upload, disconnect Bluetooth
        // and finish.
        if (requestCode == 11) {
            if (com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat.get().check(this)) {
                BluetoothDeviceManager.getInstance().showFloatWindow();
                closeActivity();
            } else {
                DialogHelper.getInstance().showConfirmDialog(this, "开启悬浮窗失败,是否关闭蓝牙连接",  getString(R.string.Cancel),  getString(R.string.Confirm),
                        buttonAction -> {
                            if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                                uploadSportData();
                                BluetoothDeviceManager.getInstance().disconnect();
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * 释放长连接
     */
    public void releaseConnection() {
        if (connection != null) {
            connection.disconnect();
        }

        // A cancelled Timer cannot schedule again, so it is nulled. heartbeatStarted is cleared so
        // that the next room entry creates and schedules a new timer.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer.purge();
            heartbeatTimer = null;
            heartbeatStarted = false;
        }
    }

    /**
     * 连接socket
     */
    public void connect(String ipAddress) {
        final SocketConnection.Builder socketBuilder = new SocketConnection.Builder(getBaseContext());
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // OkHttp pings every 15 seconds and retries failed connections, and the socket builder
        // also reconnects on its own. This activity is the listener for state changes and replies.
        builder.pingInterval(15L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        socketBuilder.setClient(builder.build());
        socketBuilder.setReconnect(true);
        socketBuilder.setListener(this);
        socketBuilder.setUrl(ipAddress);
        connection = new SocketConnection(socketBuilder);
        connection.connect();
        // Set after connect() so that the next reply is handled as the room-entry answer.
        waitingForRoomEnter = true;
    }

    public void sendMessage(String message) {
        if (connection != null) {
            messageCount = 0;
            connection.send(message);
        }
    }

    public void setRowing(boolean b) {
        rowing = b;
    }

    /**
     * socket连接回调
     */
    @Override
    public void onConnectionStateChanged(int state) {
        if (state == 1){
            Log.e("Debug-E", "连接成功");
        }
        else if(state == -1){
            Log.e("Debug-E","连接失败");
            // Only state -1 releases the connection and timer; state 0 is only logged.
            releaseConnection();
        }
        else if (state == 0){
            Log.e("Debug-E", "连接关闭");
        }
    }

    /**
     * socket 消息回调
     */
    @Override
    public void onMessageResponse(Object message) {
        String result = message.toString();
        Log.e("Debug-E", "onMessageResponse:" + message);
        try {
            JSONObject object = new JSONObject(result);
            int type = object.getInt("type");
            switch (type) {
                case -1:
                    ToastUtils.show(ProjectContext.appContext, "进入房间失败");
                    break;
                case 10:
                    // A type 10 reply counts as room entry only while waiting. It then schedules
                    // the heartbeat task every 1000 ms after a 1000 ms delay and refreshes the
                    // fragment; any later type 10 goes to handleMessageType.
                    if (waitingForRoomEnter) {
                        if (heartbeatTimer == null) {
                            heartbeatTimer = new Timer();
                        }
                        if (!heartbeatStarted) {
                            heartbeatTimer.schedule(new HeartbeatTimerTask(this), 1000, 1000);
                        }
                        refreshCurrentFragment();
                    } else {
                        handleMessageType(type, result);
                    }
                    break;
                default:
                    handleMessageType(type, result);
            }
            waitingForRoomEnter = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void refreshCurrentFragment();

    protected abstract void handleMessageType(int type, String message);

    public abstract void closeActivity();

    public abstract void uploadSportData();
}
