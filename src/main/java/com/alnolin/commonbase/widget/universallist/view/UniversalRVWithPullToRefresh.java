/*
 * Wraps a paging list view inside a classic pull-to-refresh frame. Pulling down reloads the list
 * from page 1, and the inner view reports back when a first-page response arrives so the frame can
 * close its header. Every constructor runs initViews, and the bind methods and getters only
 * forward to the inner view, so bindData or bindDataWithLayout must be called before a refresh
 * fetches anything.
 */
package com.alnolin.commonbase.widget.universallist.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

public class UniversalRVWithPullToRefresh extends PtrClassicFrameLayout {
    UniversalRecycleView recycleView;
    public UniversalRVWithPullToRefresh(Context context) {
        super(context);
        initViews( context );
    }

    private void initViews(Context context) {
        recycleView = new UniversalRecycleView( context );
        // The inner view calls this after handling a response while its page is 1, which covers
        // both a pull and a refresh() call; without it the header would stay in its refreshing
        // state.
        recycleView.setPullToRefreshCompleteListener( new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {
                refreshComplete();
            }
        } );
        addView(recycleView);
        setPtrHandler( new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                recycleView.reloadData();
            }
        } );
    }

    /**
     * Reloads from page 1 without the pull gesture; the header is not shown, but refreshComplete
     * still runs when the response comes back.
     */
    public void refresh(){
        recycleView.reloadData();
    }
    public int getPage(){
        return recycleView.getPage();
    }

    public RecyclerView getRecyclerView(){
        return recycleView;
    }
    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews( context );
    }

    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews( context );
    }

    public void bindDataWithLayout(UniversalListParams p, BaseFooterAdapter<Map<String, Object>> adapter, RecyclerView.LayoutManager layoutManager){
        recycleView.bindDataWithLayout( p, adapter, layoutManager );
    }
    public void bindData(UniversalListParams p, BaseFooterAdapter<Map<String, Object>> adapter){
        recycleView.bindData( p, adapter );
    }

    // Other names the callers use for bindData.
    public void setup(UniversalListParams p, BaseFooterAdapter<Map<String, Object>> adapter) { bindData(p, adapter); }
    public void setUp(UniversalListParams p, BaseFooterAdapter<Map<String, Object>> adapter) { bindData(p, adapter); }
}
