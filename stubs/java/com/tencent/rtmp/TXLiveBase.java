// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: SDK-wide settings (licence app id, log listener).
package com.tencent.rtmp;

public class TXLiveBase {
    private static volatile String appId = "";
    private static volatile TXLiveBaseListener listener;

    public static void setAppID(String id) {
        appId = id == null ? "" : id;
    }

    public static void setListener(TXLiveBaseListener l) {
        listener = l;
    }

    static TXLiveBaseListener listener() {
        return listener;
    }
}
