// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.manager.ClingManager): discovery service
// and the item to cast. There is no UPnP network here; renderers are added through DeviceManager.addDevice.
package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.RemoteItem;

public class ClingManager {
    private static final ClingManager instance = new ClingManager();

    private boolean serviceStarted;
    private RemoteItem remoteItem;

    public static ClingManager getInstance() {
        return instance;
    }

    public void startClingService() {
        serviceStarted = true;
    }

    public void setRemoteItem(RemoteItem remoteItem) {
        this.remoteItem = remoteItem;
    }

    public RemoteItem getRemoteItem() {
        return remoteItem;
    }
}
