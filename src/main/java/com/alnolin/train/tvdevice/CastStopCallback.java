/*
 * Result handler for a stop request: success sets ControlManager state 1, and failure shows a
 * toast with the library's log message.
 */
package com.alnolin.train.tvdevice;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.manager.ControlManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

class CastStopCallback implements ControlCallback {
    final TvDeviceDialog owner;

    CastStopCallback(TvDeviceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // State 1 is also the value PlayNewContentCallback falls back to when starting new content
        // fails.
        ControlManager.getInstance().setState(1);
    }

    @Override
    public void onError(int showMsg, String logMsg) {
        String message = String.format("Stop cast failed %s", logMsg);
        ToastUtils.showToast(ProjectContext.appContext, message);
    }
}
