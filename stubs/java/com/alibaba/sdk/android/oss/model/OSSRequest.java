// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.OSSRequest): base of requests.
package com.alibaba.sdk.android.oss.model;

public class OSSRequest {
    private CRC64Config crc64 = CRC64Config.NULL;

    public void setCRC64(CRC64Config crc64) {
        this.crc64 = crc64;
    }

    public enum CRC64Config {
        NULL, YES, NO
    }
}
