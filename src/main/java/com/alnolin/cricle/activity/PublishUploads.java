package com.alnolin.cricle.activity;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alnolin.commonbase.support.OssService;
import com.alnolin.commonbase.support.OssUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Uploads local files to object storage one after another and reports the object keys, in order,
 * on the main thread. Keys look like "pic/4821&lt;millis&gt;.jpeg" (prefix and suffix given).
 */
class PublishUploads {

    interface Listener {
        void onUploaded(List<String> keys);

        void onFailed(String message);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String[]> files = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private final Random random = new Random();

    /** Adds a file: local path, key prefix ("pic/"), key suffix (".jpeg"). */
    PublishUploads add(String path, String prefix, String suffix) {
        files.add(new String[]{path, prefix, suffix});
        return this;
    }

    void start(Listener listener) {
        next(0, listener);
    }

    private void next(final int index, final Listener listener) {
        if (index >= files.size()) {
            main.post(() -> listener.onUploaded(keys));
            return;
        }
        String[] file = files.get(index);
        final String key = file[1] + (random.nextInt(9000) + 1000) + System.currentTimeMillis() + file[2];
        OssService.getInstance().upload(file[0], key, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(PutObjectResult result) {
                keys.add(key);
                next(index + 1, listener);
            }

            @Override
            public void onFailure(String message) {
                main.post(() -> listener.onFailed(message));
            }

            @Override
            public void onProgress(int currentProgress, long currentSize, long totalSize) {
            }
        });
    }
}
