/*
 * Result handler for a play request: success sets ControlManager state 3, and failure shows a
 * toast with the library's log message.
 */
package com.alnolin.train.tvdevice;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.manager.ControlManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

class CastPlayCallback implements ControlCallback {
    final TvDeviceDialog owner;

    CastPlayCallback(TvDeviceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // A failed play leaves the state unchanged, unlike PlayNewContentCallback, which resets it
        // to 1.
        ControlManager.getInstance().setState(3);
    }

    @Override
    public void onError(int showMsg, String logMsg) {
        String message = String.format("Play cast failed %s", logMsg);
        ToastUtils.showToast(ProjectContext.appContext, message);
    }
}
