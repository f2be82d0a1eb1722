/*
 * Shows a paginated list of recommended training plans, filtered by the value passed in the
 * "intent_string" extra. It uses CommonListActivity's nav bar and refresh list.
 */
package com.alnolin.train.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.adapter.SpecialItemAdapter;

/**
 * 演练列表页
 */

public class EquTrainListActivity extends CommonListActivity {

    public static final String CLASS_NAME = EquTrainListActivity.class.getName();

    private UniversalListParams listParams;
    private String extraValue;

    @Override
    protected void initView() {
        // Read here and used by initData to build the request, so it has to be set first.
        extraValue = getIntent().getStringExtra("intent_string");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("推荐课程");
    }

    @Override
    protected void initData() {
        listParams = new UniversalListParams();
        listParams.setTag(CLASS_NAME);
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setPaginated(true);
        listParams.setPageKey("page");
        // Items come from the "trainplans" key, one page per "page" value, and SpecialItemAdapter
        // renders them.
        listParams.setDataKeys(new CharSequence[]{"trainplans"});
        listParams.setRequestParams(ApiClient.getInstance().createEquTypeParams(extraValue));
        listParams.setUrl("https://api.fitness.example/fitness/train/getTrainplans");
        listParams.setShowLoading(false);
        refreshList.setup(listParams, new SpecialItemAdapter(this));
    }

    @Override
    public void onClick(View v) {

    }
}
