/*
 * Shows a paged list of partner dynamics rendered by RadarAdapter inside the inherited
 * CommonListActivity screen, under a white nav bar on a light grey background. initData configures
 * the inherited refreshList once and binds it to the adapter; clicks are not handled.
 */
package com.alnolin.mine.ui.activity;

import android.graphics.Color;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.adapter.RadarAdapter;

// 雷达
public class RadarActivity extends CommonListActivity {

    /**
     * Also used as the list config's tag, taken from the class name.
     */
    public static final String TAG = RadarActivity.class.getName();

    private UniversalListParams listConfig;
    @Override
    protected void initData() {
        listConfig = new UniversalListParams();
        listConfig.setTag(TAG);
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        // The page number is sent under "page", added to the base params from
        // ApiClient.createPageParams, and items are taken from the response's "partnerDynamics"
        // key.
        listConfig.setPageable(true);
        listConfig.setPageKey("page");
        listConfig.setDataKeys(new CharSequence[]{"partnerDynamics"});
        listConfig.setParams(ApiClient.getInstance().createPageParams());
        listConfig.setUrl("https://api.sample-club.example/club/partner/partnerDynamicsList");
        listConfig.setImmediate(false);
        refreshList.bindData(listConfig, new RadarAdapter(this));
    }

    @Override
    protected void initView() {
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("雷达");
        setRootBackground(Color.parseColor("#f4f4f4"));
    }

    @Override
    public void onClick(View view) {

    }
}
