/*
 * Result handler for a pause request: success sets ControlManager state 2, and failure shows a
 * toast with the library's log message.
 */
package com.alnolin.train.tvdevice;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.manager.ControlManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

class CastPauseCallback implements ControlCallback {
    final TvDeviceDialog owner;

    CastPauseCallback(TvDeviceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // The state changes only on success, so a failed pause leaves the previous state in place.
        ControlManager.getInstance().setState(2);
    }

    @Override
    public void onError(int showMsg, String logMsg) {
        String message = String.format("Pause cast failed %s", logMsg);
        ToastUtils.showToast(ProjectContext.appContext, message);
    }
}
