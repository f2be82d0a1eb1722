/*
 * Shows one course: a header filled from the course map passed by the list screen, and a
 * two-column grid of participants. The grid loads from the team or private endpoint chosen by
 * courseType. The bottom button only acts for team courses with status "2", and adapter buttons
 * end an appointment; either call reloads the grid through initData on success. Scrolling fades in
 * the top bar background and shows its title past 150dp.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.UniversalGridView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.PrivateCourseAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoachCourseDetailActivity extends BaseActivity implements
        UniversalGridView.OnULScrollListener, PrivateCourseAdapter.PrivateCourseListener {

    protected UniversalGridView gridView;
    private View barView;
    private View barBg;
    private CommonViewHolder headView;
    /**
     * Course map from the "intent_bean" extra. The header, the participant request parameters and
     * the end-course call all read it.
     */
    private Map<String, Object> courseInfo;
    public static final String TAG = CoachCourseDetailActivity.class.getName();
    private int courseType = 1;
    /**
     * Read once in initView. It decides both the button's label and whether a click does anything.
     */
    private String courseStatus;

    @Override
    protected void initView() {
        courseInfo = (Map<String, Object>) getIntent().getSerializableExtra("intent_bean");
        courseType = getIntent().getIntExtra("intent_boolean", 1);
        barBg = viewUtils.getView(R.id.bgView);
        barView = viewUtils.getView(R.id.barView);
        // Same sizing as the list screen: full width, with height equal to the title bar plus the
        // status bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, (int) (getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this)));
        barView.setLayoutParams(layoutParams);
        gridView = (UniversalGridView) viewUtils.getView(R.id.recycleView);
        gridView.getGridView().setNumColumns(2);
        gridView.setOnULScrollListener(this);
        courseStatus = MapUtils.getString(courseInfo, "status");
        // courseType 2 hides the button row. Team courses with status "2" get the green-background
        // label. Every other case gets the blue-background label, which has no click action.
        if (courseType != 2) {
            if (courseType == 1 && "2".equals(courseStatus)) {
                viewUtils.setVisible(R.id.ll_tv, true);
                viewUtils.setBackgroundRes(R.id.tv_start_course, R.drawable.shape_btn_green02);
                viewUtils.setText(R.id.tv_start_course, "课程结束");
            } else {
                viewUtils.setVisible(R.id.ll_tv, true);
                viewUtils.setBackgroundRes(R.id.tv_start_course, R.drawable.shape_btn_blue02);
                viewUtils.setText(R.id.tv_start_course, "开始上课");
            }
        } else {
            viewUtils.setVisible(R.id.ll_tv, false);
        }
        // The header is inflated once and added to the grid, so it scrolls with the participants.
        // Later reloads through initData keep updating this same header.
        headView = CommonViewHolder.inflate(this, R.layout.layout_coach_course_detail_head);
        // Loading through the application context ties the image request to the application rather
        // than this activity's lifecycle.
        Glide.with(getApplicationContext())
                .load(ImageLoader.toFullUrl(MapUtils.getString(courseInfo, "train_pic")))
                .into((ImageView) headView.getView(R.id.iv_image));
        headView.setText(R.id.tv_title, MapUtils.getString(courseInfo, "venue_name"));
        headView.setText(R.id.tv_content, MapUtils.getString(courseInfo, "train_name"));
        headView.setText(R.id.tv_coach, "教练:" + MapUtils.getString(courseInfo, "trainer_name"));
        headView.setText(R.id.tv_time, MapUtils.getString(courseInfo, "class_time_from") + " - " + MapUtils.getString(courseInfo, "class_time_to"));
        // Shown as enrolled over allowed, e.g. "8/12" from person_num 8 and allow_person 12.
        headView.setText(R.id.tv_person, MapUtils.getString(courseInfo, "person_num") + "/" + MapUtils.getString(courseInfo, "allow_person"));
        headView.setText(R.id.tv_area, MapUtils.getString(courseInfo, "train_name"));
        gridView.getGridView().addHeaderView(headView.getRootView());
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_coach_course_detail;
    }

    @Override
    protected void setContentViewAfter() {
        // 透明状态栏
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
    }

    @Override
    protected void initData() {
        // initData also runs after each successful end call. Each run builds a new configuration
        // and adapter and sets up the grid again.
        UniversalListParams listConfig = new UniversalListParams();
        listConfig.setTag(TAG);
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setPaging(true);
        listConfig.setPageKey("page");
        // The list key must match the endpoint chosen below for the same courseType; the result
        // listener reads the same key.
        listConfig.setListKeys(new CharSequence[]{courseType == 1 ? "teamtrainPersons" : "privatetrainPersons"});
        listConfig.setParams(courseType == 1 ?
                ApiClient.getInstance().createTeamTrainParams(MapUtils.getString(courseInfo, "teamtrain_schedule_id")) :
                ApiClient.getInstance().createPrivateTrainParams(MapUtils.getString(courseInfo, "privatetrain_schedule_id")));

        listConfig.setUrl(courseType == 1 ?
                "https://api.fitclub.example/fitclub/trainer/getTeamtrainPersons" :
                "https://api.fitclub.example/fitclub/trainer/getPrivatetrainPersons");
        listConfig.setLoadMore(false);
        // This later call overrides the earlier setPaging(true), so participants are requested
        // without paging even though a page key is set.
        listConfig.setPaging(false);
        listConfig.setAutoRefresh(false);
        gridView.setup(listConfig, new PrivateCourseAdapter(this), true);
        // Counts participants whose status is "2" against all participants. For example, 3 such
        // entries in a list of 5 give "(3/5)". When the key is missing and the list is null, the
        // header title is left unchanged.
        listConfig.setOnResultListener(result -> {
            ArrayList<HashMap> personList = MapUtils.getList(result.getResultMap(), courseType == 1 ? "teamtrainPersons" : "privatetrainPersons");
            if (personList != null) {
                int count = 0;
                for (HashMap hashMap : personList) {
                    if ("2".equals(MapUtils.getString(hashMap, "status"))) {
                        count++;
                    }
                }
                headView.setText(R.id.tv_person_title, "已签到会员(" + count + "/" + personList.size() + ")");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_start_course://开始/结束
                // The same condition that chose the green label; any other course makes this click
                // do nothing.
                if(courseType == 1 && "2".equals(courseStatus)){
                    String scheduleId = MapUtils.getString(courseInfo, "teamtrain_schedule_id");
                    ApiClient apiClient = ApiClient.getInstance();
                    // No loading indicator is shown. The result only triggers a reload on success
                    // or a message on failure.
                    RequestCallback callback = bean -> ApiClient.getInstance().handleResult(bean, resultCode -> {
                        if(resultCode == ResultCode.SUCCESS){
                            initData();
                        }else {
                            ToastUtils.showResult(resultCode);
                        }
                    });
                    apiClient.endCourse("endCourse", scheduleId, callback);
                }
                break;
        }
    }

    @Override
    public void onButtonClick(Map<String, Object> bean) {
        // The adapter's button always ends the appointment named by privatetrain_appoint_id, using
        // the same endCourse call as the header button.
        String schedule = MapUtils.getString(bean, "privatetrain_appoint_id");
        ApiClient apiClient = ApiClient.getInstance();
        RequestCallback callback = result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                initData();
            } else {
                ToastUtils.showResult(resultCode);
            }
        });
        apiClient.endCourse("endCourse", schedule, callback);
    }

    @Override
    public void onScrolledDistance(int distance) {
        // The 150dp threshold is converted to pixels so it can be compared with the reported
        // scroll distance.
        final int maxScrollDistance = CommonUtils.dpToPxStatic(150.0F);
        // Past the threshold, the title shows and the background gets the status-bar colour at
        // full opacity. Otherwise opacity grows linearly with distance: with a 450px threshold,
        // 225px gives 1 - 225/450 = 0.5.
        if (distance > maxScrollDistance) {
            viewUtils.setVisible(R.id.NavBar_Title, true);
            barBg.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            barBg.setAlpha(1);
        } else if (distance <= maxScrollDistance) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            barBg.setAlpha(1 - (maxScrollDistance - distance) * 1.0f / maxScrollDistance);
        } else if (distance == 0) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            barBg.setAlpha(0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
