package com.alnolin.commonbase.api;

import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.net.ResultCode;

/**
 * Callback for requests whose answer nobody waits for (logout, link reports, uploads that are
 * fire-and-forget). Both callbacks ignore what they get.
 */
public final class DefaultCallback implements RequestCallback, ResultCallback {
    public static final DefaultCallback INSTANCE = new DefaultCallback();

    private DefaultCallback() {
    }

    @Override
    public void onResult(ApiResult result) {
    }

    @Override
    public void onResult(ResultCode code) {
    }
}
