// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.entity.ClingDevice): a discovered renderer.
package com.yanbo.lib_screen.entity;

import org.fourthline.cling.model.meta.Device;

public class ClingDevice {
    private final Device<?, ?, ?> device;

    public ClingDevice(Device<?, ?, ?> device) {
        this.device = device;
    }

    public Device<?, ?, ?> getDevice() {
        return device;
    }
}
