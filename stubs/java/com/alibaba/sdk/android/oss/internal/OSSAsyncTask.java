// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.internal.OSSAsyncTask): a running request.
package com.alibaba.sdk.android.oss.internal;

public class OSSAsyncTask<T> {
}
