package com.ralrolor.projectframe.net;

/**
 * Receives the outcome that BaseApiHandler.handleResult worked out for a result.
 */
public interface ResultCallback {
    void onResult(ResultCode code);
}
