// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.common.OSSLog): SDK log switch.
package com.alibaba.sdk.android.oss.common;

public class OSSLog {
    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
