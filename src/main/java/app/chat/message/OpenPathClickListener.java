/*
 * Opens a video message's file in a player dialog when its view is clicked. The stored path is
 * converted by PathUtils.toFilePath and passed under the "path" argument. The controller's
 * onVideoClosed is called when the dialog closes.
 */
package app.chat.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.chat.redpack.dialog.VideoPlayerDialog;

import com.ralrolor.projectframe.util.PathUtils;

class OpenPathClickListener implements View.OnClickListener {
    final VideoMessage controller;
    final String path;
    final Context context;

    OpenPathClickListener(VideoMessage controller, String path, Context context) {
        this.controller = controller;
        this.path = path;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        String videoPath = PathUtils.toFilePath(path);
        // With a null context the click does nothing. Otherwise the context must be an Activity,
        // because its fragment manager shows the dialog.
        if (context != null) {
            VideoPlayerDialog dialog = new VideoPlayerDialog();
            Bundle bundle = new Bundle();
            bundle.putString("path", videoPath);
            dialog.setArguments(bundle);
            dialog.setOnCloseListener(() -> controller.onVideoClosed());
            if (dialog.isAdded()) {
                dialog.dismiss();
            } else {
                dialog.show(((Activity) context).getFragmentManager(), "");
            }
        }
    }
}
