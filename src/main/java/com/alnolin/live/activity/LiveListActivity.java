/*
 * Lists live broadcasts in a two-column grid that pages and refreshes. initView prepares the
 * navigation bar and the grid. initData then gives the UniversalGridView the live-list request,
 * and each page's "broadcastList" array is handed to a LiveListAdapter.
 */
package com.alnolin.live.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.UniversalGridView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.live.R;
import com.alnolin.live.adapter.LiveListAdapter;

/**
 * 在线直播
 */

public class LiveListActivity extends BaseActivity {
    /**
     * Task id for the grid's requests; CourseActivity.className holds this same value.
     */
    static final public String className = LiveListActivity.class.getName();
    protected CommonNavBar navBar;
    protected UniversalGridView gridView;

    @Override
    protected int setContentById() {
        return R.layout.activity_live_list;
    }

    @Override
    protected void initData() {

        UniversalListParams requestParams = new UniversalListParams();
        requestParams.setTaskId(className);
        requestParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        requestParams.setPageable(true);
        requestParams.setPageKey("page");
        // Only the array under "broadcastList" is read from each page, and page numbers are sent
        // under "page".
        requestParams.setDataKeys(new CharSequence[]{"broadcastList"});
        requestParams.setParams(ApiClient.getInstance().createPageParams());
        requestParams.setUrl("https://api.fitapp.example/app/broadcast/liveList");
        requestParams.setRefreshable(true);
        requestParams.setShowLoading(false);
        gridView.setup(requestParams, new LiveListAdapter(this , true), true);

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("在线直播");
        gridView = (UniversalGridView) viewUtils.getView(R.id.Common_LV);
        gridView.getGridView().setNumColumns(2);
    }

    @Override
    public void onClick(View v) {

    }
}
