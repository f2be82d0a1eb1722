/*
 * Shows the user's trainings from the myTrains endpoint as a pull-to-refresh list with automatic
 * load-more, drawn by NotificationAdapter. initView locates the list inside fragment_message.
 * initData then builds the request description and hands it, together with the adapter, to the
 * list.
 */
package com.alnolin.mine.ui.fragment;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.mine.adapter.NotificationAdapter;
import com.alnolin.mine.ui.activity.PlanActivity;

public class MessageFragment extends BaseFragment {
    public static final String className = PlanActivity.class.getName();


    @Override
    protected int getLayoutId() {
        return com.alnolin.mine.R.layout.fragment_message;
    }

    /**
     * Set in initView; initData needs it non-null before calling setUp.
     */
    protected UniversalRVWithPullToRefresh pullToRefreshList;

    @Override
    protected void initData() {
        UniversalListParams params = new UniversalListParams();
        params.setTag(className);
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);    // 暂时加个默认的EmptyLayout显示
        params.setAutoLoadMore(true);                       // 是否滚到底自动加载
        params.setPageKey("page");                // load more 加载页数控制的字段
        params.setDataKeys(new CharSequence[]{ "trains" });     // 设置拿取数据的key(注意为集合类型)
        // Plain page parameters are sent here, not broadcast ones, and each response's "trains"
        // collection becomes the rows.
        params.setRequestParams(ApiClient.getInstance().createPageParams());                // 描述网络请求的类
        params.setUrl("https://api.coachapp.example/coachapp/train/myTrains");
        params.setCacheEnabled(false);

        // setUp is given no layout manager, unlike the live grids, which pass a two-column
        // GridLayoutManager through bindDataWithLayout.
        pullToRefreshList.setUp(params, new NotificationAdapter(getActivity()));

    }

    @Override
    protected void initView() {
        pullToRefreshList = (UniversalRVWithPullToRefresh) viewHelper.findView(R.id.Common_LV);
    }



}
