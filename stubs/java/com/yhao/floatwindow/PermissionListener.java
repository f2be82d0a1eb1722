// Stand-in for FloatWindow by yhao (com.yhao.floatwindow.PermissionListener): overlay permission outcome.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
