/*
 * Handles the download of a video's cover picture for the forward dialog. On success it decodes
 * the cached file named by the snapshot's uuid into the dialog's iv view; on error it only logs
 * the code and description.
 */
package com.jw.im.ui;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.util.FileUtils;

/**
 * Puts a downloaded video cover into the forward dialog's preview.
 */
class VideoSnapshotCallback implements TIMCallBack {
    private final ChageUserActivity activity;
    private final TIMVideoElem elem;

    VideoSnapshotCallback(ChageUserActivity activity, TIMVideoElem elem) {
        this.activity = activity;
        this.elem = elem;
    }

    @Override
    public void onError(int code, String desc) {
        Log.e("ChageUserActivity", "cover download failed: " + code + " " + desc);
    }

    @Override
    public void onSuccess() {
        // The snapshot uuid is read from the element only when the download completes, and nothing
        // is decoded while transmitDialog is null.
        if (activity.transmitDialog != null) {
            activity.transmitDialog.setImageBitmap(R.id.iv,
                    BitmapFactory.decodeFile(FileUtils.getCachePath(elem.getSnapshotInfo().getUuid())));
        }
    }
}
