/*
 * Turns messages posted to it into changes on the about screen's update dialog: three fixed codes
 * end the download with a toast or a permission dialog, and any other code is shown as progress.
 */
package com.alnolin.mine.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.mine.R;
import com.alnolin.mine.dialog2.UpdateDialog;

class DownloadHandler extends Handler {
    final AboutActivity activity;
    final UpdateDialog dialog;

    DownloadHandler(final AboutActivity activity, final UpdateDialog d) {
        this.activity = activity;
        this.dialog = d;
    }

    @Override
    public void handleMessage(Message message) {
        // what is either a status code or a progress value. Only 101, 102 and 103 are treated as
        // status, and every other number falls through to the default and goes to updateProgress
        // unchanged.
        switch (message.what) {
            case 101:
                activity.toast(activity.getString(R.string.The_download_is_complete));
                dialog.dismiss();
                // Only the success case also tells the activity's updater to cancel. The failure
                // case just dismisses the dialog.
                activity.updater.onCancel();
                return;
            case 102:
                dialog.onCancel();
                DialogHelper.getInstance().showPermissionDialog(activity, "当前应用缺少存储权限",
                        (DialogHelper.DialogListener) buttonAction -> {
                        });
                return;
            case 103:
                activity.toast("下载失败");
                dialog.dismiss();
                return;
            default:
                dialog.updateProgress(message.what);
        }
    }
}
