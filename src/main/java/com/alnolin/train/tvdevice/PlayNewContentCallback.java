/*
 * Result handler for sending new content to the cast target. Success sets ControlManager state 3
 * and sets up its screen cast callback; failure resets the state to 1 and shows a toast.
 */
package com.alnolin.train.tvdevice;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.manager.ControlManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

class PlayNewContentCallback implements ControlCallback {
    final TvDeviceDialog owner;

    PlayNewContentCallback(TvDeviceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // The screen cast callback is set up only after a successful start.
        ControlManager.getInstance().setState(3);
        ControlManager.getInstance().initScreenCastCallback();
    }

    @Override
    public void onError(int showMsg, String logMsg) {
        ControlManager.getInstance().setState(1);
        String message = String.format("New play cast remote content failed %s", logMsg);
        ToastUtils.showToast(ProjectContext.appContext, message);
    }
}
