// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: receives the SDK's log lines (TXLiveBase.setListener).
package com.tencent.rtmp;

public abstract class TXLiveBaseListener {
    /** level is a TXLiveConstants.LOG_LEVEL_* value. */
    public void onLog(int level, String module, String log) {
    }
}
