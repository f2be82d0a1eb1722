// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.OSSClient). The storage service is
// not reachable here, so objects go to an in-process store (bucket/key -> bytes) that lives as long as the
// process; uploads run on background threads like the real client's.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OSSClient implements OSS {
    private static final int CHUNK = 64 * 1024;
    private static final Map<String, byte[]> store = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private final String endpoint;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
        int threads = conf == null ? 5 : Math.max(1, conf.getMaxConcurrentRequest());
        this.executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "oss-upload");
            t.setDaemon(true);
            return t;
        });
    }

    /** Test hook: the bytes stored under bucket/key, or null. */
    public static byte[] getStoredObject(String bucket, String key) {
        byte[] b = store.get(bucket + "/" + key);
        return b == null ? null : b.clone();
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
                                                        final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        Future<PutObjectResult> future = executor.submit(new Callable<PutObjectResult>() {
            @Override
            public PutObjectResult call() {
                PutObjectResult result;
                try {
                    result = putObject(request);
                } catch (ClientException e) {
                    if (callback != null) callback.onFailure(request, e, null);
                    return null;
                }
                if (callback != null) callback.onSuccess(request, result);
                return result;
            }
        });
        return new OSSAsyncTask<>(future);
    }

    private PutObjectResult putObject(PutObjectRequest request) throws ClientException {
        String path = request.getUploadFilePath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            throw new ClientException("File not exist: " + path, null);
        }
        long total = file.length();
        ByteArrayOutputStream content = new ByteArrayOutputStream((int) Math.min(total, Integer.MAX_VALUE));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[CHUNK];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                content.write(buf, 0, n);
                done += n;
                if (n > 0 && request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, done, total);
                }
            }
        } catch (IOException e) {
            throw new ClientException("Read file failed: " + path, e);
        }
        byte[] bytes = content.toByteArray();
        store.put(request.getBucketName() + "/" + request.getObjectKey(), bytes);
        return new PutObjectResult(200, requestId(), md5Hex(bytes), null);
    }

    private static String requestId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5Hex(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
