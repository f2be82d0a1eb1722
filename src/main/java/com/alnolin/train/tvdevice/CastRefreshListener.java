/*
 * Handles pull-to-refresh on the cast device dialog. The spinner is shown and hidden at once, then
 * owner.refreshList runs synchronously while the recycler view is disabled.
 */
package com.alnolin.train.tvdevice;

import android.support.v4.widget.SwipeRefreshLayout;

class CastRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final TvDeviceDialog owner;

    CastRefreshListener(TvDeviceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.refreshLayout.setRefreshing(true);
        owner.recyclerView.setEnabled(false);

        owner.refreshLayout.setRefreshing(false);
        owner.refreshList();

        owner.recyclerView.setEnabled(true);
    }
}
