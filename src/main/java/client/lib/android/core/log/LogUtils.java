package client.lib.android.core.log;

import android.util.Log;

/**
 * Log output under one tag.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
