package com.alnolin.commonbase.widget.universallist;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh handler of UniversalGridView: a pull is reported to the grid's pull listener
 * and, when reloading on pull, starts again from page 1. Otherwise the pull just closes.
 */
public class PullHandler extends PtrDefaultHandler {
    private final UniversalGridView gridView;
    private final boolean reloadWhenPulling;

    public PullHandler(UniversalGridView gridView, boolean reloadWhenPulling) {
        this.gridView = gridView;
        this.reloadWhenPulling = reloadWhenPulling;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (gridView.pullListener != null) {
            gridView.pullListener.onPullRefresh();
        }
        if (reloadWhenPulling) {
            gridView.reload();
        } else {
            frame.refreshComplete();
        }
    }
}
