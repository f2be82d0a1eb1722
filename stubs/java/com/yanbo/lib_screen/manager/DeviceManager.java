// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.manager.DeviceManager): the registry of
// discovered renderers and the one chosen. Without a LAN, tests play discovery through addDevice
// (call them on the main thread); each change posts a DeviceEvent on the default EventBus.
package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.event.DeviceEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    private final List<ClingDevice> devices = new ArrayList<>();
    private ClingDevice currDevice;

    public static DeviceManager getInstance() {
        return instance;
    }

    /** The live list of discovered renderers (the same list object every time). */
    public List<ClingDevice> getClingDeviceList() {
        return devices;
    }

    public ClingDevice getCurrClingDevice() {
        return currDevice;
    }

    public void setCurrClingDevice(ClingDevice device) {
        this.currDevice = device;
    }

    /** A renderer was discovered. */
    public void addDevice(ClingDevice device) {
        if (!devices.contains(device)) {
            devices.add(device);
            EventBus.getDefault().post(new DeviceEvent());
        }
    }

    boolean hasCurrentRenderer() {
        return currDevice != null && devices.contains(currDevice);
    }
}
