package com.alnolin.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnolin.commonbase.widget.universallist.view.FootView;
import com.alnolin.commonbase.widget.universallist.view.FootView.FootState;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A ListView with pull-to-refresh and load-more for screens that fetch their pages themselves:
 * a pull calls onRefresh, reaching the last row calls onLoadMore, and the screen reports the
 * end of each load with setNoMoreData. T is the row type of the screen's adapter.
 */
public class NativeListView<T> extends PtrClassicFrameLayout implements AbsListView.OnScrollListener {
    private ListView listView;
    private FootView footView;
    private RefreshLoadListener listener;
    private FootState footState = FootState.STATE_NONE;
    private boolean refreshEnabled = true;

    public NativeListView(Context context) {
        super(context);
        initView(context);
    }

    public NativeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NativeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        listView = new ListView(context);
        listView.setOnScrollListener(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(listView);
        footView = new FootView(context);
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, android.view.View content, android.view.View header) {
                return refreshEnabled && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    refreshComplete();
                }
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Shows adapter's rows, with the load-more footer under them, and sends pulls and bottom
     * reaches to listener.
     */
    public void setAdapter(ListAdapter adapter, RefreshLoadListener listener) {
        this.listener = listener;
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footView, null, false);
        }
        footState = FootState.STATE_NONE;
        footView.setState(footState);
        listView.setAdapter(adapter);
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * Ends a refresh or a page load. true shows "no more" and stops further load-more calls until
     * the next refresh brings rows again.
     */
    public void setNoMoreData(boolean noMoreData) {
        refreshComplete();
        footState = noMoreData ? FootState.STATE_NOMORE : FootState.STATE_NONE;
        footView.setState(footState);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener == null || footState != FootState.STATE_NONE || view.getCount() <= listView.getFooterViewsCount()) {
            return;
        }
        if (scrollState != SCROLL_STATE_FLING && view.getLastVisiblePosition() >= view.getCount() - 1) {
            footState = FootState.STATE_LOADDING;
            footView.setState(footState);
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface RefreshLoadListener {
        void onRefresh();

        void onLoadMore();
    }
}
