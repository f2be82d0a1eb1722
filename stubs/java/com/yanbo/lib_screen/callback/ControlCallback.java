// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.callback.ControlCallback): result of a cast command.
package com.yanbo.lib_screen.callback;

public interface ControlCallback {
    void onSuccess();

    void onError(int code, String msg);
}
