package com.alnolin.commonbase.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.bluetoothlib.core.ConnectionCallback;

/**
 * Turns the link events of a Bluetooth connection into messages for BluetoothClient's handler,
 * so they are handled on the handler's thread: what 1 = state (arg1: 3 connected, 2 connecting,
 * 1/0 none), 2 = bytes read (obj), 3 = bytes written (obj), 4 = connected (data "device_name"),
 * 6 = connection failed or lost (data "toast").
 */
public class HandlerCallback implements ConnectionCallback {
    private final Handler handler;

    public HandlerCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onStateChanged(int state) {
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    @Override
    public void onDataRead(byte[] data) {
        handler.obtainMessage(2, data.length, -1, data).sendToTarget();
    }

    @Override
    public void onDataWritten(byte[] data) {
        handler.obtainMessage(3, -1, -1, data).sendToTarget();
    }

    @Override
    public void onConnected(String deviceName) {
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", deviceName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onConnectionFailed(String reason) {
        Message msg = handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("toast", reason);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
