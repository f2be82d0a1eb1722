// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss.OSSClient). The storage service is
// not reachable here, so objects are PUT to the backend's object store: the endpoint's URL with the bucket
// and key as its path, sent to FrameConfig.serverUrl; uploads run on background threads like the real client's.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralrolor.projectframe.FrameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient implements OSS {
    private static final int CHUNK = 64 * 1024;

    private final String endpoint;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    /**
     * The context and credentialProvider arguments are ignored in this stub, unlike the real OSS
     * client, which signs each request with the provider's credentials and sends it to the OSS
     * service.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.conf = conf == null ? new ClientConfiguration() : conf;
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.getMaxConcurrentRequest()), r -> {
            Thread t = new Thread(r, "oss-upload");
            t.setDaemon(true);
            return t;
        });
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
                                                        final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        executor.execute(() -> {
            PutObjectResult result;
            try {
                result = putObject(request);
            } catch (ClientException e) {
                if (callback != null) callback.onFailure(request, e, null);
                return;
            } catch (ServiceException e) {
                if (callback != null) callback.onFailure(request, null, e);
                return;
            }
            if (callback != null) callback.onSuccess(request, result);
        });
        // The returned task is empty in this stub, so callers cannot cancel it, wait on it or read
        // its result, as the real OSSAsyncTask allows.
        return new OSSAsyncTask<>();
    }

    /**
     * Unlike the real client, this stub never retries a failed upload and never checks CRC64,
     * whatever the configuration or request asks.
     */
    private PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String path = request.getUploadFilePath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            throw new ClientException("File not exist: " + path, null);
        }
        String url = FrameConfig.toServerUrl(endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey());
        long total = file.length();
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(conf.connectionTimeout);
            connection.setReadTimeout(conf.socketTimeout);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buf = new byte[CHUNK];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (n > 0 && request.getProgressCallback() != null) {
                        request.getProgressCallback().onProgress(request, done, total);
                    }
                }
            }
            int status = connection.getResponseCode();
            String requestId = connection.getHeaderField("x-oss-request-id");
            if (status / 100 != 2) {
                InputStream err = connection.getErrorStream();
                String body = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
                throw new ServiceException(status, body, String.valueOf(status), requestId, connection.getURL().getHost(), body);
            }
            String eTag = String.valueOf(connection.getHeaderField("ETag")).replace("\"", "");
            return new PutObjectResult(status, requestId, eTag, null);
        } catch (IOException e) {
            throw new ClientException("Upload failed: " + url, e);
        }
    }
}
