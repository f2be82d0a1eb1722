/*
 * Long-press handler that makes the view passed to its constructor visible.
 */
package com.alnolin.commonbase.support;

import android.view.View;

public final class LongPressShowListener implements View.OnLongClickListener {
    private final View targetView;

    public LongPressShowListener(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public final boolean onLongClick(View v) {
        targetView.setVisibility(View.VISIBLE);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
