// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider):
// STS credentials from an app auth server. The backend's object store checks no signature, so none are fetched.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSAuthCredentialsProvider implements OSSCredentialProvider {
    public OSSAuthCredentialsProvider(String authServerUrl) {
    }
}
