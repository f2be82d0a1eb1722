/*
 * Handles the result of downloading an image message's file. On failure it logs the error code and
 * message, shows a short download-failed toast and clears the holder's downloading flag. On
 * success it clears the flag and opens an image dialog.
 */
package app.chat.message;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alnolin.commonbase.support.DialogHelper;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.FileUtils;

class ImageDownloadCallback implements TIMCallBack {
    final ImageMessage messageHolder;
    final Context context;
    final TIMImage image;

    ImageDownloadCallback(ImageMessage imageMessage, Context context, TIMImage image) {
        this.messageHolder = imageMessage;
        this.context = context;
        this.image = image;
    }

    @Override
    public void onError(int i, String s) {
        Log.e("ImageMessage", "getImage failed. code: " + i + " errmsg: " + s);
        Toast.makeText(context, ProjectContext.appContext.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
        messageHolder.downloading = false;
    }

    @Override
    public void onSuccess() {
        messageHolder.downloading = false;
        // The dialog reads the cache file keyed by the image UUID. The context must be an Activity
        // for this cast. The message's release runs from the dialog's result callback.
        DialogHelper.getInstance().showImageDialog((Activity) context, FileUtils.getCachePath(image.getUuid()), false, null, result -> messageHolder.release());
    }
}
