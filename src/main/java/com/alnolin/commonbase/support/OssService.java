package com.alnolin.commonbase.support;

import android.util.Log;

import c.a.a.a.a.a_2;
import c.a.a.a.a.h.h;
import c.a.a.a.a.h.j.b_2;

import com.alnolin.commonbase.app.BaseContext;

/**
 * Lazily created singleton. getInstance has no locking, and client setup runs once, in the
 * constructor.
 */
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
        // b_2 is built with the token URL.
        b_2 credentialProvider = new b_2(baseUrl);

        a_2 conf = new a_2();
        conf.a(1000 * 15); // 连接超时，15秒。
        conf.d(1000 * 15); // socket超时，15秒。
        conf.b(5); // 最大并发请求数，5个。
        conf.c(2); // 最大重试次数，2次。
        String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
        c.a.a.a.a.d_2 client = new c.a.a.a.a.d_2(BaseContext.instance, endpoint, credentialProvider, conf);
        h.a();
        uploader = new OssUploader(client, "jawofitness");

    }

    /**
     * Argument order differs from OssUploader.upload: here the local path comes first and the
     * object key second.
     */
    public void upload(String objectValue, String objectName, OssUploader.UploadCallback callback) {
        Log.d("Debug-D", "upload: "+objectValue);
        uploader.upload(objectName, objectValue, callback);
    }

}
