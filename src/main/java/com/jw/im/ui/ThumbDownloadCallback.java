/*
 * Handles the download of a picture thumbnail for the forward dialog. On success it decodes the
 * cached file for the given uuid into the dialog's iv view; on error it only logs the code and
 * description.
 */
package com.jw.im.ui;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.util.FileUtils;

/**
 * Puts a downloaded picture thumb into the forward dialog's preview.
 */
class ThumbDownloadCallback implements TIMCallBack {
    private final ChageUserActivity activity;
    private final String uuid;

    ThumbDownloadCallback(ChageUserActivity activity, String uuid) {
        this.activity = activity;
        this.uuid = uuid;
    }

    @Override
    public void onError(int code, String desc) {
        Log.e("ChageUserActivity", "thumb download failed: " + code + " " + desc);
    }

    @Override
    public void onSuccess() {
        // While transmitDialog is null the decoded picture has nowhere to go, so nothing is done.
        if (activity.transmitDialog != null) {
            activity.transmitDialog.setImageBitmap(R.id.iv, BitmapFactory.decodeFile(FileUtils.getCachePath(uuid)));
        }
    }
}
