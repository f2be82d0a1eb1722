/*
 * Row click handler for the cast device list. It makes the clicked ClingDevice the current one in
 * DeviceManager and refreshes the list, then shows the device's friendly name, toggles playback
 * and closes the dialog.
 */
package com.alnolin.train.tvdevice;

import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.listener.ItemClickListener;
import com.yanbo.lib_screen.manager.DeviceManager;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;

class DeviceItemClickListener extends ItemClickListener {
    final TvDeviceDialog owner;

    DeviceItemClickListener(TvDeviceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemAction(int action, Object obj) {
        ClingDevice clingDevice = (ClingDevice) obj;
        ClingDevice selectedDevice = clingDevice;
        DeviceManager.getInstance().setCurrClingDevice(selectedDevice);
        owner.refreshList();

        // A device with no underlying Device stays current and refreshed in the list, but the
        // name, playback and dismiss steps are skipped.
        Device<?, ?, ?> device = selectedDevice.getDevice();
        if (device == null) {
            return;
        }

        DeviceDetails deviceDetails = device.getDetails();
        owner.deviceName = deviceDetails.getFriendlyName();
        owner.nameText.setText(owner.deviceName);
        owner.togglePlayback();
        owner.dismiss();
    }
}
