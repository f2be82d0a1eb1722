/*
 * Receives the live SDK's log callbacks and writes each one to logcat as "module: message" under
 * the tag TXLive. Warnings and higher levels go out at warn level, and everything lower goes out
 * at debug.
 */
package com.alnolin.tlive.common.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.rtmp.TXLiveBaseListener;
import com.tencent.rtmp.TXLiveConstants;

/**
 * Log listener of the live SDK (TXLiveBase.setListener): writes the SDK's lines to logcat.
 */
public class TCLog extends TXLiveBaseListener {
    private static final String TAG = "TXLive";

    private final Context context;

    public TCLog(Context context) {
        this.context = context;
    }

    @Override
    public void onLog(int level, String module, String log) {
        String line = module + ": " + log;
        // Any level at or above the SDK's warn constant counts as a warning, which includes
        // errors.
        if (level >= TXLiveConstants.LOG_LEVEL_WARN) {
            Log.w(TAG, line);
        } else {
            Log.d(TAG, line);
        }
    }
}
