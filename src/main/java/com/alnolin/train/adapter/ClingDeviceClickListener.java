package com.alnolin.train.adapter;

import android.view.View;

import com.yanbo.lib_screen.entity.ClingDevice;

/**
 * A tap on a cast device row: hands the row's device to the adapter's item listener.
 */
class ClingDeviceClickListener implements View.OnClickListener {
    final ClingDeviceAdapter adapter;
    final int position;
    final ClingDevice device;

    ClingDeviceClickListener(ClingDeviceAdapter adapter, int position, ClingDevice device) {
        this.adapter = adapter;
        this.position = position;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemAction(position, device);
        }
    }
}
