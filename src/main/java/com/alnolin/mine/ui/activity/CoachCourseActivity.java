/*
 * Lists a coach's courses in two tabs, pending and completed. It handles team courses when
 * courseType is 1 and private courses for any other value. Each tab switch builds a new list
 * configuration, with the endpoint and list key chosen by courseType and the tab index as the last
 * request parameter. It then sets up the list view again with a new PublicCourseAdapter. Tapping a
 * course opens CoachCourseDetailActivity with the course map and the same courseType.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.PublicCourseAdapter;

import java.io.Serializable;
import java.util.Map;

public class CoachCourseActivity extends BaseActivity implements UniversalListView.OnULScrollListener, PublicCourseAdapter.PublicCourseListener {

    private UniversalListView listView;
    private UniversalListParams listConfig;
    /**
     * Index of the shown tab: 0 for pending, 1 for completed. Only selectTab changes it.
     */
    private int tabIndex = 0;
    public static final String TAG = CoachCourseActivity.class.getName();
    private View bgView;
    private View barView;
    /**
     * 1 picks the team-course endpoint, parameters and list key; any other value picks the private
     * ones.
     */
    private int courseType = 1;

    @Override
    protected void initView() {
        // An int read from the "intent_boolean" extra, defaulting to 1 when the extra is absent.
        courseType = getIntent().getIntExtra("intent_boolean", 1);
        listView = (UniversalListView) viewUtils.getView(R.id.recycleView);
        // A zero divider height removes the separators between course rows.
        listView.getListView().setDividerHeight(0);
        bgView = viewUtils.getView(R.id.bgView);
        barView = viewUtils.getView(R.id.barView);
        // -1 is MATCH_PARENT. The height is dp_50 plus the value from CommonUtils.getStatusBarHeight(this).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, (int) (getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this)));
        barView.setLayoutParams(layoutParams);
        listView.setOnULScrollListener(this);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_coach_course;
    }

    @Override
    protected void initData() {
        selectTab(tabIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.userShare:
                break;
            case R.id.tv_complete_no://待完成
                // A click on the tab already shown is ignored, so the list is not rebuilt for
                // nothing.
                if(tabIndex == 1 ){
                    selectTab(0);
                }
                break;
            case R.id.tv_complete_yes://已完成
                if(tabIndex == 0 ){
                    selectTab(1);
                }
                break;
        }
    }

    @Override
    protected void setContentViewAfter() {
        // 透明状态栏
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR-ing keeps the existing window flags and only adds the translucent-status flag. The
        // status bar then overlays the content, which is why barView is sized to include its
        // height.
        winParams.flags |= bits;
    }

    /**
     * Called from initData with tab 0 and from tab clicks. It stores the index before anything
     * else, so the click checks see the new tab.
     */
    public void selectTab(int index) {
        tabIndex = index;
        // Index 0 gives the pending label and underline the active colours; any other index gives
        // them to the completed tab.
        if (index == 0) {
            viewUtils.setTextColor(R.id.tv_complete_no, Color.parseColor("#000000"));
            viewUtils.setTextColor(R.id.tv_complete_yes, Color.parseColor("#aaaaaa"));
            viewUtils.setBackgroundColor(R.id.view_no, Color.parseColor("#F5DB86"));
            viewUtils.setBackgroundColor(R.id.view_yes, Color.parseColor("#ffffff"));
        }else {
            viewUtils.setTextColor(R.id.tv_complete_no, Color.parseColor("#aaaaaa"));
            viewUtils.setTextColor(R.id.tv_complete_yes, Color.parseColor("#000000"));
            viewUtils.setBackgroundColor(R.id.view_no, Color.parseColor("#ffffff"));
            viewUtils.setBackgroundColor(R.id.view_yes, Color.parseColor("#F5DB86"));
        }

        // A fresh params object each time, so nothing from the previous tab's configuration
        // carries over.
        listConfig = new UniversalListParams();
        listConfig.setTag(TAG);
        listConfig.setPaging(true);
        listConfig.setPageKey("page");
        // The key under which the response's list is read must match the endpoint chosen below for
        // the same courseType.
        listConfig.setListKeys(new CharSequence[]{courseType == 1 ? "teamtrains" : "privatetrains"});
        listConfig.setParams(courseType == 1 ? ApiClient.getInstance().
                        createTeamTrainListParams("2021-06-15", "2021-08-09","","","",index)
                :ApiClient.getInstance().createPrivateTrainListParams("2021-06-15","2021-08-09","","","",index));

        listConfig.setUrl(courseType == 1 ?
                "https://api.fitclub.example/fitclub/trainer/getTeamtrains" :
                "https://api.fitclub.example/fitclub/trainer/getPrivatetrains");
        // Load-more and auto-refresh are off, while paging stays on with "page" as its parameter
        // name.
        listConfig.setLoadMore(false);
        listConfig.setAutoRefresh(false);
        // The adapter gets the tab index, so rows can render differently for pending and completed
        // courses.
        PublicCourseAdapter adapter = new PublicCourseAdapter(this,index);
        listView.setup(listConfig, adapter,true);
        listConfig.setOnResultListener(result ->{});
    }

    @Override
    public void onScrolledDistance(int distance) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onCourseClick(Map<String, Object> bean) {
        Intent intent = new Intent(this,CoachCourseDetailActivity.class);
        // The course map is sent as a Serializable extra and read back as a Map. courseType goes
        // under "intent_boolean", so the detail screen uses matching endpoints.
        intent.putExtra("intent_bean",(Serializable)bean);
        intent.putExtra("intent_boolean",courseType);
        startActivity(intent);
    }

}
