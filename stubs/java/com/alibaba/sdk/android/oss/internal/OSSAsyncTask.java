// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.internal.OSSAsyncTask): a running request.
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OSSAsyncTask<T> {
    private final Future<T> future;

    public OSSAsyncTask(Future<T> future) {
        this.future = future;
    }

    /** Blocks until the request and its callback have finished. */
    public void waitUntilFinished() {
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // the callback threw; the caller's callback already ran as far as it could
        }
    }
}
