// Stand-in for Cling UPnP (org.fourthline.cling.model.meta.DeviceDetails): a device's descriptive metadata.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
