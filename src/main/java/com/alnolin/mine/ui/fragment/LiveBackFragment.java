/*
 * Shows a paged two-column grid of the user's broadcasts from the myBroadcastList endpoint,
 * refreshed by pulling and extended by scrolling to the bottom. initView finds the pull-to-refresh
 * list in the shared notification layout. initData then describes the request and binds it to a
 * LiveAdapter, so it relies on initView having run first.
 */
package com.alnolin.mine.ui.fragment;

import android.support.v7.widget.GridLayoutManager;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.mine.adapter.LiveAdapter;

public class LiveBackFragment extends BaseFragment {
    public static final String className = LiveBackFragment.class.getName();

    @Override
    protected int getLayoutId() {
        return com.alnolin.mine.R.layout.fragment_notification;
    }
    /**
     * Assigned only in initView, so it stays null until then and initData would fail if called
     * earlier.
     */
    protected UniversalRVWithPullToRefresh pullToRefreshList;

    @Override
    protected void initData() {
        UniversalListParams params = new UniversalListParams();
        params.setTag(className);
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);    // 暂时加个默认的EmptyLayout显示
        params.setAutoLoadMore(true);                       // 是否滚到底自动加载
        params.setPageKey("page");                // load more 加载页数控制的字段
        params.setDataKeys(new CharSequence[]{ "broadcastList" });     // 设置拿取数据的key(注意为集合类型)
        // The broadcast argument 3 is the only request difference from LiveForeshowFragment, which
        // queries the same URL with 2.
        params.setRequestParams(ApiClient.getInstance().createBroadcastParams(3));     // 描述网络请求的类
        params.setUrl("https://api.coachapp.example/coachapp/broadcast/myBroadcastList");
        params.setCacheEnabled(false);

        // Two spans per row, so the broadcasts show in two columns; the adapter flag true is the
        // other difference from the sibling fragment.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
        pullToRefreshList.bindDataWithLayout(params, new LiveAdapter(getActivity(),true),layoutManager);

    }

    @Override
    protected void initView() {
        pullToRefreshList = (UniversalRVWithPullToRefresh) viewHelper.findView(R.id.Common_LV);
    }




}
