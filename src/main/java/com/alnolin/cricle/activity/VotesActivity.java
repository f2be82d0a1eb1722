/*
 * Lists everyone who upvoted a status, using the list screen from CommonListActivity bound to the
 * upvotes endpoint. The status id comes from the intent_string extra. Items are read from the
 * upvotes key and paged under page, and pull-to-refresh is off.
 */
package com.alnolin.cricle.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.cricle.R;
import com.alnolin.cricle.adapter.VotesListAdapter;

public class VotesActivity extends CommonListActivity {
    public static final String CLASS_NAME = VotesActivity.class.getName();

    private String statusId;
    private UniversalListParams listParams;

    @Override
    protected void initData() {
        //点赞列表配置
        listParams = new UniversalListParams();
        listParams.setTag(CLASS_NAME);
        listParams.setAutoLoad(true);
        listParams.setPageKey("page");
        listParams.setDataKeys(new CharSequence[]{"upvotes"});
        // statusId is filled in initView, so these parameters carry the id only if initView has
        // run before initData.
        listParams.setParams(ApiClient.getInstance().createArticleParams(statusId, 10));
        listParams.setUrl("https://api.sample.example/service/group/getUpvotes");
        listParams.setRefreshable(false);
        refreshList.bindData(listParams, new VotesListAdapter(this));
    }

    @Override
    protected void initView() {
        statusId = getIntent().getStringExtra("intent_string");

        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.VotesActivity_text1));
    }

    @Override
    public void onClick(View v) {
    }
}
