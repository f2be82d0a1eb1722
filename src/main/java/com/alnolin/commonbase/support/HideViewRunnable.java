package com.alnolin.commonbase.support;

import android.widget.FrameLayout;

public final class HideViewRunnable implements Runnable {
    private final FrameLayout view;

    @Override
    public final void run() {
        // 8 is View.GONE: the view is hidden and takes no layout space.
        this.view.setVisibility(8);
    }

    public HideViewRunnable(FrameLayout view) {
        this.view = view;
    }
}
