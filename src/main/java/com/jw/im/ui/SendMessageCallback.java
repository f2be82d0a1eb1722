/*
 * Receives the outcome of sending the forwarded message. Success and error both close the
 * activity's loading dialog; an error is also logged with its code and description.
 */
package com.jw.im.ui;

import android.util.Log;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * Result of sending the forwarded message: closes the loading dialog.
 */
class SendMessageCallback implements TIMValueCallBack<TIMMessage> {
    private final ChageUserActivity activity;

    SendMessageCallback(ChageUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String desc) {
        Log.e("ChageUserActivity", "forward failed: " + code + " " + desc);
        activity.closeLoding();
    }

    @Override
    public void onSuccess(TIMMessage message) {
        activity.closeLoding();
    }
}
