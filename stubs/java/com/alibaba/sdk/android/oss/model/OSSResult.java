// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.OSSResult): base of results.
package com.alibaba.sdk.android.oss.model;

public class OSSResult {
    private final int statusCode;
    private final String requestId;

    OSSResult(int statusCode, String requestId) {
        this.statusCode = statusCode;
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
