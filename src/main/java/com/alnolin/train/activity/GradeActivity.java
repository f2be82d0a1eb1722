/*
 * Lists the user levels from one unpaginated request, reading items from the "levelList" key.
 * GradeAdapter renders them inside CommonListActivity's refresh list.
 */
package com.alnolin.train.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.R;
import com.alnolin.train.adapter.GradeAdapter;

/**
 * 用户等级列表
 */

public class GradeActivity extends CommonListActivity {

    public static final String CLASS_NAME = GradeActivity.class.getName();

    private UniversalListParams listParams;

    @Override
    protected void initData() {
        listParams = new UniversalListParams();
        listParams.setTag(CLASS_NAME);
        // The levels arrive in a single response, so no page parameter is sent, and the request
        // carries only the token params.
        listParams.setPaginated(false);
        listParams.setDataKeys(new CharSequence[]{"levelList"});
        listParams.setRequestParams(ApiClient.getInstance().createTokenOnlyParams());
        listParams.setUrl("https://api.fitness.example/fitness/index/getAlllevels");
        listParams.setShowLoading(false);
        refreshList.setup(listParams, new GradeAdapter(this));
    }

    @Override
    protected void initView() {
        // Uses a white nav bar with its title taken from string resources.
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.GradeActivity_text1));
    }

    @Override
    public void onClick(View v) {

    }
}
