package com.ralrolor.projectframe.net;

import com.ralrolor.projectframe.base.model.ApiResult;

/**
 * Receives the result of one request, on the main thread, exactly once.
 */
public interface RequestCallback {
    void onResult(ApiResult result);
}
