// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.model.PutObjectResult).
package com.alibaba.sdk.android.oss.model;

/**
 * Carries an upload's ETag and server callback reply body, both set only by the constructor.
 */
public class PutObjectResult extends OSSResult {
    private final String eTag;
    private final String serverCallbackReturnBody;

    public PutObjectResult(int statusCode, String requestId, String eTag, String serverCallbackReturnBody) {
        super(statusCode, requestId);
        this.eTag = eTag;
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String getETag() {
        return eTag;
    }

    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }
}
