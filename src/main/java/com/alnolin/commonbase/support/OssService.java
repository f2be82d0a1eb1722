/*
 * Holds one lazily created OssUploader backed by an OSS client whose credentials come from a token
 * service, and forwards uploads to it. The client is configured in the private constructor on the
 * first getInstance call.
 */
package com.alnolin.commonbase.support;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;

import com.alnolin.commonbase.app.BaseContext;

public class OssService {
    private static OssService instance;
    private OssUploader uploader;

    public static OssService getInstance() {
        if (instance == null) {
            instance = new OssService();
        }
        return instance;
    }

    private OssService() {
        setupOss();
    }

    private void setupOss() {
        String baseUrl = "https://api.sample.example/app/oss/getToken";
        // The credentials provider is built with the token URL.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(baseUrl);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(1000 * 15); // 连接超时，15秒。
        conf.setSocketTimeout(1000 * 15); // socket超时，15秒。
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个。
        conf.setMaxErrorRetry(2); // 最大重试次数，2次。
        String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
        com.alibaba.sdk.android.oss.OSSClient client = new com.alibaba.sdk.android.oss.OSSClient(BaseContext.instance, endpoint, credentialProvider, conf);
        OSSLog.enableLog();
        // Every upload through this service goes to the bucket named here.
        uploader = new OssUploader(client, "jawofitness");

    }

    /**
     * objectValue, the local file path, comes first here but second in OssUploader.upload, and
     * objectName becomes the object key.
     */
    public void upload(String objectValue, String objectName, OssUploader.UploadCallback callback) {
        Log.d("Debug-D", "upload: "+objectValue);
        uploader.upload(objectName, objectValue, callback);
    }

}
