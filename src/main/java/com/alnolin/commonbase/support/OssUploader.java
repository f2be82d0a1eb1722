/*
 * Uploads one local file to an OSS bucket as an object and reports through UploadCallback. upload
 * checks the key and the file first, then starts an asynchronous put with CRC64 enabled. Progress,
 * success and failure arrive later through the request's callbacks, and each is forwarded to cb
 * only when cb is not null.
 */
package com.alnolin.commonbase.support;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import java.io.File;

public class OssUploader {
    private String bucket;


    /**
     * Public and not final, so the client used by upload can be replaced after construction.
     */
    public OSS client;

    public OssUploader(OSS client, String bucket) {
        this.client = client;
        this.bucket = bucket;
    }

    /**
     * onProgress gets a whole-number percentage plus byte counts; onFailure gets either a message
     * from a check or an exception's text.
     */
    public interface UploadCallback {
        void onSuccess(PutObjectResult result);

        void onFailure(String message);

        void onProgress(int currentProgress, long currentSize, long totalSize);
    }

    /**
     * objectName becomes the object key and objectValue is the local path given to PutObjectRequest. Both early
     * returns call onFailure and never start a request.
     */
    public void upload(String objectName, String objectValue, UploadCallback cb) {
        // Taken before the checks, so the logged cost covers the whole call up to success, in
        // seconds.
        long startTiem = System.currentTimeMillis();
        String objectKey = objectName;
        // An empty key is refused; a null objectName would throw here instead.
        if (objectName.equals("")) {
            if (cb != null) {
                cb.onFailure("上传文件不存在");
            }
            return;
        }
        // When no file is at objectValue, the path is logged and the upload is refused.
        if (!new File(objectValue).exists()) {
            Log.w("OssService", "FileNotExist");
            Log.w("OssService", objectValue);
            if (cb != null) {
                cb.onFailure("文件不存在");
            }
            return;
        }
        PutObjectRequest videoPut = new PutObjectRequest(bucket, objectKey, objectValue);
        OSSRequest.CRC64Config crcConfig = OSSRequest.CRC64Config.YES;
        videoPut.setCRC64(crcConfig);
        videoPut.setProgressCallback((request, currentSize, totalSize) -> {
            Log.d("OssService", "currentSize: " + currentSize + " totalSize: " + totalSize);
            // Computed in long before the cast, e.g. 512 of 2048 bytes gives 100 * 512 / 2048 =
            // 25; a totalSize of 0 would throw ArithmeticException.
            int progress = (int) (100 * currentSize / totalSize);
            if (cb != null) {
                cb.onProgress(progress, currentSize, totalSize);
            }

        });

        // Returns at once; the outcome arrives in one of the two methods below.
        client.asyncPutObject(videoPut, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest ossRequest, com.alibaba.sdk.android.oss.model.OSSResult result) {
                // The cast assumes the success result is a PutObjectResult, and onSuccess receives that same
                // object.
                PutObjectResult putRequestResult = (PutObjectResult) result;
                Log.d("OssService", "UploadSuccess");
                Log.d("OssService", putRequestResult.getETag());
                Log.d("OssService", putRequestResult.getRequestId());
                Log.d("OssService", "Body   " + putRequestResult.getServerCallbackReturnBody());
                long endTime = System.currentTimeMillis();
                Log.d("OssService", "upload cost: " + (endTime - startTiem) / 1000f);
                if (cb != null) {
                    cb.onSuccess(putRequestResult);
                }
            }

            @Override
            public void onFailure(OSSRequest ossRequest, com.alibaba.sdk.android.oss.ClientException clientException, com.alibaba.sdk.android.oss.ServiceException serviceException) {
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
