/*
 * Abstract list screen: setContentById supplies the shared list layout, and setContentViewAfter
 * looks up the nav bar and the pull-to-refresh list. navBar, refreshList and both setters can be
 * used only after the base activity has run that hook.
 */
package com.alnolin.commonbase.ui.activity;

import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;

/**
 * 公用列表界面
 */
public abstract class CommonListActivity extends BaseActivity {
    protected CommonNavBar navBar;
    protected UniversalRVWithPullToRefresh refreshList;


    /**
     * 设置当前activity的背景颜色
     * @param color
     */
    public void setRootBackground(int color) {
        viewUtils.setBackgroundColor(R.id.rootLayout1, color);
        refreshList.setBackgroundColor(color);
    }

    /**
     * list组件顶部设置margin
     *
     * @param dp
     */
    public void setListTopMargin(int dp) {
        // Builds LinearLayout params from the current ones, so width and height carry over. Only
        // the top margin is then set, in pixels; the other margins, weight and gravity are reset.
        LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(refreshList.getLayoutParams());
        allParams.setMargins(0, CommonUtils.dpToPxStatic(dp), 0, 0);
        refreshList.setLayoutParams(allParams);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_common_list;
    }

    @Override
    protected void setContentViewAfter() {
        super.setContentViewAfter();
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        refreshList = (UniversalRVWithPullToRefresh) viewUtils.getView(R.id.Common_LV);
    }


}
