/*
 * Shows recommended trainers in a two-column grid that pages and refreshes. initView sets up the
 * navigation bar, the column count and the spacing. initData then gives the UniversalGridView a
 * request on the recommend-trainers endpoint, and the "trainers" array from each response feeds a
 * CoachListAdapter.
 */
package com.alnolin.live.activity;

import android.view.View;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.UniversalGridView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.live.R;
import com.alnolin.live.adapter.CoachListAdapter;

/**
 * 明星教练
 */

public class HotCoachActivity extends BaseActivity {

    /**
     * Task id for the grid's requests, taken from this screen's own class name.
     */
    static final public String className = HotCoachActivity.class.getName();
    protected CommonNavBar navBar;
    protected UniversalGridView gridView;

    @Override
    protected int setContentById() {
        return R.layout.activity_hot_coach;
    }

    @Override
    protected void initData() {
        UniversalListParams requestParams = new UniversalListParams();
        requestParams.setTaskId(className);
        requestParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        requestParams.setPageable(true);
        requestParams.setPageKey("page");
        requestParams.setDataKeys(new CharSequence[]{"trainers"});
        // Starts from the parameters createNumTwentyParams builds, not the createPageParams used
        // by the course and live lists; paging adds the page number under "page".
        requestParams.setParams(ApiClient.getInstance().createNumTwentyParams());
        requestParams.setUrl("https://api.fitapp.example/app/broadcast/recommendTrainers");
        requestParams.setRefreshable(true);
        requestParams.setShowLoading(false);
        // An empty response shows the NO_LIST_DATA empty layout; any other response has its
        // "trainers" items shown by CoachListAdapter.
        gridView.setup(requestParams, new CoachListAdapter(this), true);

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("明星教练");
        gridView = (UniversalGridView) viewUtils.getView(R.id.Common_LV);
        gridView.getGridView().setNumColumns(2);
        // The horizontal gap between the two columns is the value CommonUtils.dpToPxStatic returns for 10f.
        gridView.getGridView().setHorizontalSpacing(CommonUtils.dpToPxStatic(10f));
    }

    @Override
    public void onClick(View v) {

    }

}
