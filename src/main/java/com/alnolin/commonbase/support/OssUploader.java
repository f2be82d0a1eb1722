package com.alnolin.commonbase.support;

import android.util.Log;

import c.a.a.a.a.c_2;
import c.a.a.a.a.k.b_2;
import c.a.a.a.a.k.e_2;
import c.a.a.a.a.k.f_2;
import c.c.a.a.a_2;

/**
 * Uploads one local file to the bucket fixed at construction and reports the outcome through
 * UploadCallback. Every callback use tolerates a null cb.
 */
public class OssUploader {
    private String bucket;


    public c_2 client;

    public OssUploader(c_2 client, String bucket) {
        this.client = client;
        this.bucket = bucket;
    }

    public interface UploadCallback {
        void onSuccess(f_2 result);

        void onFailure(String message);

        void onProgress(int currentProgress, long currentSize, long totalSize);
    }

    /**
     * objectName becomes the object key and objectValue is the local path given to e_2. Both early
     * returns call onFailure and never start a request.
     */
    public void upload(String objectName, String objectValue, UploadCallback cb) {
        long startTiem = System.currentTimeMillis();
        String objectKey = objectName;
        // Only the empty string is rejected here. A null objectName throws NullPointerException.
        if (objectName.equals("")) {
            if (cb != null) {
                cb.onFailure("上传文件不存在");
            }
            return;
        }
        // When a_2.d rejects objectValue, the path is logged and the upload is refused.
        if (!a_2.d(objectValue)) {
            Log.w("OssService", "FileNotExist");
            Log.w("OssService", objectValue);
            if (cb != null) {
                cb.onFailure("文件不存在");
            }
            return;
        }
        e_2 videoPut = new e_2(bucket, objectKey, objectValue);
        b_2.a_2 crcConfig = b_2.a_2.YES;
        videoPut.a(crcConfig);
        videoPut.a((request, currentSize, totalSize) -> {
            Log.d("OssService", "currentSize: " + currentSize + " totalSize: " + totalSize);
            // Multiply before dividing so long math keeps precision: 512 of 2048 bytes gives
            // 100*512/2048 = 25. totalSize must be nonzero, since long division by zero throws.
            int progress = (int) (100 * currentSize / totalSize);
            if (cb != null) {
                cb.onProgress(progress, currentSize, totalSize);
            }

        });

        client.a(videoPut, new c.a.a.a.a.g.a_2() {
            @Override
            public void a(b_2 ossRequest, c.a.a.a.a.k.c_2 result) {
                // The cast assumes the success result is an f_2, and onSuccess receives that same
                // object.
                f_2 putRequestResult = (f_2) result;
                Log.d("OssService", "UploadSuccess");
                Log.d("OssService", putRequestResult.d());
                Log.d("OssService", putRequestResult.b());
                Log.d("OssService", "Body   " + putRequestResult.e());
                long endTime = System.currentTimeMillis();
                // Elapsed seconds since upload() began, e.g. 2500 ms logs 2.5.
                Log.d("OssService", "upload cost: " + (endTime - startTiem) / 1000f);
                if (cb != null) {
                    cb.onSuccess(putRequestResult);
                }
            }

            // The two exceptions are checked independently, so when both are non-null, onFailure
            // fires twice, client message first.
            @Override
            public void a(b_2 ossRequest, c.a.a.a.a.b_2 clientException, c.a.a.a.a.f_2 serviceException) {
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                    Log.d("Debug-D", "本地异常如网络异常等");

                    String info = clientException.toString();
                    Log.i("Debug-I", "info:" + info);
                    if (cb != null) {
                        cb.onFailure(info);
                    }
                }
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("OssService", serviceException.getErrorCode());
                    Log.e("OssService", serviceException.getRequestId());
                    Log.e("OssService", serviceException.getHostId());
                    Log.e("OssService", serviceException.getRawMessage());

                    String info = serviceException.toString();
                    if (cb != null) {
                        cb.onFailure(info);
                    }
                }
            }
        });
    }

}
