package com.ralrolor.projectframe.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrolor.projectframe.FrameConfig;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.NetResultType;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network layer. Each request is POSTed as a form, on OkHttp's background threads, to the URL the
 * caller names with its scheme, host and port taken from FrameConfig.serverUrl. The JSON answer
 * becomes one ApiResult (taskId = name, resultString = body, resultMap = the parsed object), which
 * reaches the callback on the main thread, exactly once. A failed connection gives an empty map
 * and a failing NetResultType.
 */
public class BaseApiHandler {
    private static final String TAG = "BaseApiHandler";
    private static OkHttpClient client;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Successful bodies of cached requests, by url + params. */
    private static final Map<String, String> cache = new HashMap<>();

    public BaseApiHandler() {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Maps a result to a ResultCode and calls callback at once: connected gives SUCCESS with the
     * body's message, otherwise FAIL (FAIL_HAS_CACHE when the map came from the cache) with the
     * network message. Apps override it for their own envelope.
     */
    public void handleResult(ApiResult result, ResultCallback callback) {
        if (result.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
            callback.onResult(ResultCode.SUCCESS.setMessage(MapUtils.getString(result.getResultMap(), "message"),
                    MapUtils.getString(result.getResultMap(), "message_en")));
        } else {
            ResultCode code = result.isHasCach() ? ResultCode.FAIL_HAS_CACHE : ResultCode.FAIL;
            callback.onResult(code.setMessage(result.getNetResultType().getMessage(), result.getNetResultType().getMessage()));
        }
    }

    /**
     * Overridable entry of the endpoint methods; sends without cache.
     */
    public void sendRequest(String name, String url, Map<String, Object> params, RequestCallback callback) {
        request(name, url, params, callback);
    }

    public void request(String name, String url, Map<String, Object> params, RequestCallback callback) {
        request(name, url, params, false, false, null, callback);
    }

    /**
     * With useCache, a successful body is kept and stands in for the answer when a later request
     * for the same url and params fails (the result then says isHasCach()).
     * Refresh and keys have no effect here: every request goes to the network, so the cached
     * copy is only read after a failure, whatever refresh says.
     */
    public void request(String name, String url, Map<String, Object> params, boolean useCache, boolean refresh,
                        String[] keys, RequestCallback callback) {
        final String cacheKey = url + "?" + params;
        final AtomicBoolean done = new AtomicBoolean(false);

        HttpUrl target = toServerUrl(url);
        if (target == null) {
            deliver(done, failure(name, NetResultType.NET_CONNECT_FAIL, useCache, cacheKey), callback);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                }
            }
        }
        Request request = new Request.Builder().url(target).post(form.build()).build();
        if (FrameConfig.debug) {
            Log.d(TAG, name + " -> " + target + " " + params);
        }

        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NetResultType type;
                if (e instanceof SocketTimeoutException) {
                    type = NetResultType.NET_CONNECT_TIMEOUT;
                } else if (e instanceof UnknownHostException) {
                    type = NetResultType.NET_NOT_CONNECT;
                } else {
                    type = NetResultType.NET_CONNECT_FAIL;
                }
                if (FrameConfig.debug) {
                    Log.d(TAG, name + " failed: " + e);
                }
                deliver(done, failure(name, type, useCache, cacheKey), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ApiResult result;
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (FrameConfig.debug) {
                        Log.d(TAG, name + " <- " + response.code() + " " + text);
                    }
                    if (!response.isSuccessful()) {
                        result = failure(name, NetResultType.NET_SERVER_ERROR, useCache, cacheKey);
                    } else {
                        result = new ApiResult();
                        result.setTaskId(name);
                        result.setResultString(text);
                        result.setResultMap(MapUtils.jsonToMap(text));
                        result.setNetResultType(NetResultType.NET_CONNECT_SUCCESS);
                        if (useCache) {
                            synchronized (cache) {
                                cache.put(cacheKey, text);
                            }
                        }
                    }
                } catch (IOException e) {
                    result = failure(name, NetResultType.NET_CONNECT_FAIL, useCache, cacheKey);
                } catch (JSONException e) {
                    result = failure(name, NetResultType.NET_SERVER_ERROR, useCache, cacheKey);
                }
                deliver(done, result, callback);
            }
        });
    }

    /**
     * The caller's URL with scheme, host and port of FrameConfig.serverUrl; path and query kept.
     */
    public static HttpUrl toServerUrl(String url) {
        return url == null ? null : HttpUrl.parse(FrameConfig.toServerUrl(url));
    }

    /**
     * Failed result: empty map, or the cached body when there is one.
     */
    private static ApiResult failure(String name, NetResultType type, boolean useCache, String cacheKey) {
        ApiResult result = new ApiResult();
        result.setTaskId(name);
        result.setNetResultType(type);
        if (useCache) {
            String cached;
            synchronized (cache) {
                cached = cache.get(cacheKey);
            }
            if (cached != null) {
                try {
                    result.setResultMap(MapUtils.jsonToMap(cached));
                    result.setResultString(cached);
                    result.setHasCach(true);
                } catch (JSONException ignored) {
                    // a stored body always parsed once
                }
            }
        }
        return result;
    }

    private static void deliver(AtomicBoolean done, ApiResult result, RequestCallback callback) {
        if (callback == null || !done.compareAndSet(false, true)) {
            return;
        }
        mainHandler.post(() -> callback.onResult(result));
    }

    // Other names the callers use for the members above.
    public void checkResult(ApiResult result, ResultCallback callback) { handleResult(result, callback); }
    public void parseResult(ApiResult result, ResultCallback callback) { handleResult(result, callback); }
    public void parseResponse(ApiResult result, ResultCallback callback) { handleResult(result, callback); }
    public void sendRequestDirect(String name, String url, Map<String, Object> params, RequestCallback callback) {
        request(name, url, params, callback);
    }
}
