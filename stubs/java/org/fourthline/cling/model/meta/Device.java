// Stand-in for Cling UPnP (org.fourthline.cling.model.meta.Device): a discovered UPnP device (metadata only).
package org.fourthline.cling.model.meta;

public class Device<DI, D, S> {
    private final DeviceDetails details;

    public Device(DeviceDetails details) {
        this.details = details;
    }

    public DeviceDetails getDetails() {
        return details;
    }
}
