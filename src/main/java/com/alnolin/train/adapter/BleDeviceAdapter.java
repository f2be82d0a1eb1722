/*
 * Keeps the list of scanned Bluetooth devices for a ListView, with one row per hardware address.
 * addDevice either appends a new DeviceItem or overwrites the stored signal of the matching item.
 * It does not call notifyDataSetChanged, so the caller must do that after adding; clear empties
 * the list and notifies by itself. getView shows the name, address and signal, with fallbacks for
 * a missing name and an unknown signal.
 */
package com.alnolin.train.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnolin.train.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanned Bluetooth devices (name, address, signal), one row per address.
 */
public class BleDeviceAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeviceItem> items = new ArrayList<>();

    public BleDeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds the device with signal 0, which the row shows as blank; for a device already listed, it
     * resets the stored signal to 0.
     */
    public void addDevice(BluetoothDevice device) {
        addDevice(device, 0);
    }

    /**
     * Adds a device, or refreshes the signal of one already listed.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        // Linear scan by address: a repeat scan result for the same device updates it in place and
        // keeps its position.
        for (DeviceItem item : items) {
            if (item.device.getAddress().equals(device.getAddress())) {
                item.rssi = rssi;
                return;
            }
        }
        items.add(new DeviceItem(device, rssi));
    }

    public BluetoothDevice getDevice(int position) {
        return items.get(position).device;
    }

    public DeviceItem getDeviceItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, R.layout.item_ble_device, position);
        DeviceItem item = items.get(position);
        // getName can return null for a device with no known name, so both null and empty names
        // read 未知设备.
        String name = item.device.getName();
        holder.setText(R.id.deviceNameTv, TextUtils.isEmpty(name) ? "未知设备" : name);
        holder.setText(R.id.deviceAddressTv, item.device.getAddress());
        // A signal of 0 means no reading, as set by the one-argument addDevice, so no dBm text is
        // shown.
        holder.setText(R.id.deviceRssiTv, item.rssi == 0 ? "" : item.rssi + "dBm");
        return holder.getItemView();
    }

    /**
     * One scanned device and its last signal strength.
     */
    public static class DeviceItem {
        private final BluetoothDevice device;
        /**
         * Last signal in dBm passed to addDevice for this address, overwritten by each later call.
         */
        private int rssi;

        DeviceItem(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public int getRssi() {
            return rssi;
        }
    }
}
