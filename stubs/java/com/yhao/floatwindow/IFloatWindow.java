// Stand-in for FloatWindow by yhao (com.yhao.floatwindow.IFloatWindow): handle of the built floating window.
package com.yhao.floatwindow;

import android.view.View;

public interface IFloatWindow {
    View getView();

    boolean isShowing();
}
