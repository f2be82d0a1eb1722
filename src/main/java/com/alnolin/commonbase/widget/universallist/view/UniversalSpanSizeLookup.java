package com.alnolin.commonbase.widget.universallist.view;

import android.support.v7.widget.GridLayoutManager;

/**
 * This is only installed for grids with more than 4 items. It reads view types from the list's
 * bound adapter, so it needs bindDataWithLayout to have run first.
 */
class UniversalSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{
    final UniversalRecycleView recyclerView;
    UniversalSpanSizeLookup(UniversalRecycleView rv){
        this.recyclerView = rv;
    }
    @Override
    public int getSpanSize(int position) {
        // items of view type 1 take one span, every other type fills the row
        return recyclerView.adapter.getItemViewType(position) != 0
                && recyclerView.adapter.getItemViewType(position) == 1 ? 1 : 2;
    }
}
