// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider):
// STS credentials from an app auth server. The in-process store needs none, so the URL is only kept.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSAuthCredentialsProvider implements OSSCredentialProvider {
    private final String authServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }
}
