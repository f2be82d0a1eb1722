/*
 * Receives the outcome of sending the note that goes with a forward and only logs it. Errors are
 * logged with code and description, success as a short info line; no activity state is touched.
 */
package com.jw.im.ui;

import android.util.Log;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * Result of sending the note that goes with a forwarded message.
 */
class SendTextCallback implements TIMValueCallBack<TIMMessage> {
    private final ChageUserActivity activity;

    SendTextCallback(ChageUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String desc) {
        Log.e("ChageUserActivity", "note failed: " + code + " " + desc);
    }

    @Override
    public void onSuccess(TIMMessage message) {
        Log.i("ChageUserActivity", "note sent");
    }
}
