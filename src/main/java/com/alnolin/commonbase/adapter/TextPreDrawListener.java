package com.alnolin.commonbase.adapter;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Measures a post's text once, before its first draw: longer than the collapsed line count gives
 * a collapsed text with an "expand" label, otherwise the label is hidden. The result is stored
 * per position so recycled rows do not measure again.
 */
public class TextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final StatusAdapter adapter;
    private final TextView contentView;
    private final TextView expandView;
    private final int position;

    public TextPreDrawListener(StatusAdapter adapter, TextView contentView, TextView expandView, int position) {
        this.adapter = adapter;
        this.contentView = contentView;
        this.expandView = expandView;
        this.position = position;
    }

    @Override
    public boolean onPreDraw() {
        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (contentView.getLineCount() > adapter.collapsedLines) {
            contentView.setMaxLines(adapter.collapsedLines);
            expandView.setVisibility(View.VISIBLE);
            expandView.setText("展开");
            adapter.expandStates.put(position, adapter.stateCollapsed);
        } else {
            expandView.setVisibility(View.GONE);
            adapter.expandStates.put(position, adapter.stateNoMore);
        }
        return true;
    }
}
