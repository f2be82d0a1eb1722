/*
 * Lists either the users someone follows or that user's fans, in a paged list inside the common
 * list screen. initView reads the list type from intent_int and sets the title. initData reads the
 * user id and builds the request, with listType choosing both the response key and the URL.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.FollowFansAdapter;

/**
 * @description 关注/粉丝列表
 */
public class FollowFansActivity extends CommonListActivity {
    public static final String TAG = FollowFansActivity.class.getName();
    private UniversalListParams listRequest;
    private String userId;
    private int listType;//关注或者粉丝列表


    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("intent_string");
        listRequest = new UniversalListParams();
        listRequest.setTag(TAG);
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listRequest.setPageable(true);
        listRequest.setPageKey("page");
        // Value 1 picks the follows key and endpoint; any other value, including 0, picks fans.
        listRequest.setDataKeys(new CharSequence[]{listType == 1 ? "folows" : "fans"});
        listRequest.setParams(ApiClient.getInstance().createListParams(userId, 10));
        listRequest.setUrl(listType == 1 ? "https://api.fitness.example/app/group/getFolows" : "https://api.fitness.example/app/group/getFans");
        listRequest.setAutoRefresh(false);

        refreshList.setup(listRequest, new FollowFansAdapter(this));
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initView() {
        // Defaults to 1, the follows list, when the extra is missing.
        listType = getIntent().getIntExtra("intent_int", 1);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle(getString(listType == 1 ? R.string.FocusActivity_text1 : R.string.FansActivity_text1));
    }
}
