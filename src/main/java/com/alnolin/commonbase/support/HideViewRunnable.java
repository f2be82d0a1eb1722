package com.alnolin.commonbase.support;

import android.view.View;
import android.widget.FrameLayout;

public final class HideViewRunnable implements Runnable {
    private final FrameLayout view;

    @Override
    public final void run() {
        // The view is hidden and takes no layout space.
        this.view.setVisibility(View.GONE);
    }

    public HideViewRunnable(FrameLayout view) {
        this.view = view;
    }
}
