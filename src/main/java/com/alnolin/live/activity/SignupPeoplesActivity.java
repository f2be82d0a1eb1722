/*
 * Lists the users who joined an activity, using the list and navigation bar that
 * CommonListActivity provides. initView reads the activity id and the title text from the Intent.
 * initData then builds a non-paged request on the sign-up list endpoint, whose "signupPeoples"
 * array fills a SignupPeopleAdapter.
 */
package com.alnolin.live.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.live.adapter.SignupPeopleAdapter;

/**
 * 参加学习的用户
 */

public class SignupPeoplesActivity extends CommonListActivity {

    private UniversalListParams requestParams;
    static final public String className = SignupPeoplesActivity.class.getName();
    private String activityId, activityName;


    /**
     * The request parameters are built from activityId, so initView must already have read it from
     * the Intent.
     */
    @Override
    protected void initData() {
        requestParams = new UniversalListParams();
        requestParams.setTaskId(className);
        requestParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        requestParams.setPageable(false);
        requestParams.setDataKeys(new CharSequence[]{"signupPeoples"});
        requestParams.setParams(ApiClient.getInstance().createActivityIdParams(activityId));
        requestParams.setUrl("https://api.fitapp.example/app/activity/signupPeoples");
        requestParams.setShowLoading(false);
        refreshList.bindData(requestParams, new SignupPeopleAdapter(this));
    }

    @Override
    protected void initView() {
        // The title text is the count string passed by the detail screens, e.g. "12人已参加", not the
        // activity name.
        activityName = getIntent().getStringExtra("intent_string");
        activityId = getIntent().getStringExtra("intent_int");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle(activityName);
    }

    @Override
    public void onClick(View v) {

    }

}
