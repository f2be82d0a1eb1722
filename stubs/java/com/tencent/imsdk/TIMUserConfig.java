// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: per-login listeners, set with
// TIMManager.setUserConfig before login. TIMUserConfigGroupExt adds the group assistant listener.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;

public class TIMUserConfig {
    protected TIMConnListener connListener;
    protected TIMRefreshListener refreshListener;
    protected TIMGroupEventListener groupEventListener;
    protected TIMGroupAssistantListener groupAssistantListener;

    public TIMUserConfig() {
    }

    protected TIMUserConfig(TIMUserConfig other) {
        if (other != null) {
            connListener = other.connListener;
            refreshListener = other.refreshListener;
            groupEventListener = other.groupEventListener;
            groupAssistantListener = other.groupAssistantListener;
        }
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connListener = listener;
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
        return this;
    }
}
