/*
 * Shows a paged list of recent sports records. The screen sets a white navigation bar titled 最近运动,
 * then binds the inherited refreshList to a request that pages by the page key, reads rows from
 * sportList, sends the token params, skips caching and shows the no-data empty view when nothing
 * comes back. RecentRunAdapter renders each row.
 */
package com.alnolin.train.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.adapter.RecentRunAdapter;

/**
 * 最近运动
 */


public class RecentlyRunListActivity extends CommonListActivity {

    /**
     * Used as the list request's tag, so each request carries this class's full name.
     */
    public static final String TAG_NAME = RecentlyRunListActivity.class.getName();
    private UniversalListParams listRequest;

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initView() {
        getIntent().getStringExtra("intent_string");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("最近运动");
    }

    @Override
    protected void initData() {
        listRequest = new UniversalListParams();
        listRequest.setTag(TAG_NAME);
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listRequest.setPagingEnabled(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new CharSequence[]{"sportList"});
        listRequest.setParams(ApiClient.getInstance().createTokenTwentyParams());
        listRequest.setUrl("https://api.sportsapp.example/app/index/getOutdoorSportlist");
        listRequest.setCacheEnabled(false);


        refreshList.bindData(listRequest, new RecentRunAdapter(this));

    }
}
