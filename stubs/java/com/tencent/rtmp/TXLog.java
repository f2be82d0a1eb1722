// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: the SDK's logger: lines go to android.util.Log
// and to the TXLiveBase listener.
package com.tencent.rtmp;

import android.util.Log;

public class TXLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        forward(TXLiveConstants.LOG_LEVEL_DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        forward(TXLiveConstants.LOG_LEVEL_WARN, tag, msg);
    }

    private static void forward(int level, String tag, String msg) {
        TXLiveBaseListener l = TXLiveBase.listener();
        if (l != null) {
            l.onLog(level, tag, msg);
        }
    }
}
