/*
 * Shows a course-style activity: a header with cover, times, sign-up count, texts and a teacher
 * pager, above a list of its videos. initView inflates the header into the list and creates the
 * page list. initData points the UniversalListView at the detail endpoint, and its result listener
 * fills the header, stores the price and joined-count text, and rebuilds the teacher pages.
 * onClick and signup then run the same join flow as the plain activity detail, and a
 * "close_course_detail" result closes the screen.
 */
package com.alnolin.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.dialog.PayDialog;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.StackImageView;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.live.R;
import com.alnolin.live.adapter.CourseDetailAdapter;
import com.alnolin.live.widget.CourseTeachersLayout;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动课程
 */

public class CourseDetailActivity extends BaseActivity {

    protected CommonNavBar navBar;
    private UniversalListView listView;
    private UniversalListParams requestParams;
    /**
     * Header holder inflated once; the detail listener writes into its views, while joinTv belongs
     * to the activity layout.
     */
    private CommonViewHolder headerView;
    private ViewPager viewPager;
    /**
     * Backing list for pagerAdapter, holding one CourseTeachersLayout per teacher; it is cleared
     * and refilled on every detail result.
     */
    private List<View> pageViews;
    private CourseDetailAdapter videoAdapter;
    private StackImageView signupPeoplesView;
    private String signupCountText;
    /**
     * Price in hundredths, so 1990 shows as ¥19.9; zero or less skips the PayDialog.
     */
    private int signupPrice;
    private String activityId, activityName;


    @Override
    protected int setContentById() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        listView = (UniversalListView) viewUtils.getView(R.id.recycleView);

        headerView = CommonViewHolder.inflate(CourseDetailActivity.this, R.layout.layout_course_detail_head);
        // The header becomes the first row of the list, so it scrolls together with the videos.
        listView.getListView().addHeaderView(headerView.getRootView());
        viewPager = (ViewPager) headerView.getView(R.id.viewPager);
        signupPeoplesView = (StackImageView) headerView.getView(R.id.stackIv);
        pageViews = new ArrayList<>();
    }

    @Override
    protected void initData() {
        activityName = getIntent().getStringExtra("intent_string");
        activityId = getIntent().getStringExtra("intent_int");
        navBar.setTitle(activityName);

        videoAdapter = new CourseDetailAdapter(this);
        requestParams = new UniversalListParams();
        // The whole detail comes from one request that is neither paged nor refreshable. Only the
        // "activityVideos" array goes through the list's own data path; the listener below reads
        // the rest of the map.
        requestParams.setTaskId("activityDetail");
        requestParams.setDataKeys(new CharSequence[]{"activityVideos"});
        requestParams.setParams(ApiClient.getInstance().createActivityParams(activityId));
        requestParams.setUrl("https://api.fitapp.example/app/activity/activityDetail");
        requestParams.setRefreshable(false);
        requestParams.setPageable(false);
        requestParams.setShowLoading(false);
        requestParams.setOnResultListener(result -> {

            ImageLoader.loadDefaultImage(CourseDetailActivity.this, MapUtils.getString(result.getResultMap(), "cover_pic"), (ImageView) headerView.getView(R.id.frontIv));
            headerView.setText(R.id.applyTiemTv, MapUtils.getString(result.getResultMap(), "signup_begin")
                    + " 至 "
                    + MapUtils.getString(result.getResultMap(), "signup_end"));


            headerView.setText(R.id.timeNameTv, "课程时长");
            // duration_time "45" shows as "45分钟"; the distance row is hidden and the number row is
            // relabelled as the sign-up count.
            headerView.setText(R.id.timeTv, MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "duration_time") + "分钟");
            headerView.setVisible(R.id.distanceLayout, false);
            headerView.setText(R.id.numNameTv, "报名人数");
            headerView.setText(R.id.numTv, MapUtils.getString(result.getResultMap(), "signup_num") + "人");
            signupCountText = MapUtils.getString(result.getResultMap(), "signup_num") + "人已参加";

            ArrayList signupPeoples = MapUtils.getList(result.getResultMap(), "signupPeoples");
            signupPeoplesView.setData(signupPeoples);

            if (!TextUtils.isEmpty(MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "profile"))) {
                String str = MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "profile");
                // Div tags are removed only when both the opening and the closing tag are present;
                // Html.fromHtml renders what remains.
                if(str.contains("<div>") && str.contains("</div>")){
                    str = str.replace("<div>","").replace("</div>","");
                }
                headerView.setText(R.id.introTv, Html.fromHtml(str));
            }

            if (!TextUtils.isEmpty(MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "description"))) {
                String str = MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "description");
                if(str.contains("<div>") && str.contains("</div>")){
                    str = str.replace("<div>","").replace("</div>","");
                }
                headerView.setText(R.id.detailTv, Html.fromHtml(str));
            }

            signupPrice = NumberUtils.toInt(MapUtils.getString(result.getResultMap(), "signup_price"));

            if (videoAdapter != null) {
                ArrayList _videoList = MapUtils.getList(result.getResultMap(), "activityVideos");
                // The adapter gets the videos together with a flag that is true only when issignup
                // is "1".
                videoAdapter.setData("1".equals(MapUtils.getString(result.getResultMap(), "issignup")), _videoList);
            }


            Log.i("Debug-I", "status  " + MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "status") + "  " + MapUtils.getString(result.getResultMap(), "issignup"));
            // joinTv is reached through viewUtils because it sits in the activity layout, not in
            // the header. It is shown only when activity.status is "2" and issignup is not "1".
            if ("2".equals(MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "status")) && !"1".equals(MapUtils.getString(result.getResultMap(), "issignup"))) {
                viewUtils.setVisible(R.id.joinTv, true);
                // With a price of 0 or less the button keeps its layout text; otherwise 1990 /
                // 100.0F gives the label "加入学习 ¥19.9".
                if (signupPrice > 0) {
                    viewUtils.setText(R.id.joinTv, "加入学习 ¥" + signupPrice / 100.0F);
                }
            } else {
                viewUtils.setVisible(R.id.joinTv, false);
            }


            // Old teacher pages are dropped first so that a repeated result does not add
            // duplicates.
            pageViews.clear();
            List teachers = MapUtils.getList(result.getResultMap(), "teachers");
            // A null or empty teacher list hides the whole teacher section.
            if (teachers != null && teachers.size() > 0) {
                headerView.setVisible(R.id.teachersView, true);
                for (Map _item : (List<Map>) teachers) {
                    CourseTeachersLayout _view = new CourseTeachersLayout(CourseDetailActivity.this);
                    _view.setData(_item);
                    pageViews.add(_view);
                }
                // A PagerAdapter must be told when its backing list changes, or the pager keeps
                // using the old page count.
                pagerAdapter.notifyDataSetChanged();
            } else {
                headerView.setVisible(R.id.teachersView, false);
            }
        });
        // Zero height together with a null drawable removes the separators between video rows.
        listView.getListView().setDividerHeight(0);
        listView.getListView().setDivider(null);
        listView.setup(requestParams, videoAdapter, true);
        // pagerAdapter is set by a field initializer, so it already exists here even though it is
        // declared further down.
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.joinTv) {

            // A paid course collects a pay type through a non-cancelable PayDialog whose listener
            // calls signup; a free one signs up at once with type -1.
            if (signupPrice > 0) {
                PayDialog dialog = new PayDialog();
                Bundle bundle = new Bundle();
                bundle.putString("name", activityName);
                bundle.putInt("money", signupPrice);
                dialog.setArguments(bundle);
                dialog.setListener((payType, amount) -> signup(payType));
                dialog.setCancelable(false);
                if (dialog.isAdded()) {
                    dialog.dismiss();
                } else {
                    dialog.show(getFragmentManager(), "");
                }
            } else {
                signup(-1);
            }
        } else if (v.getId() == R.id.stackIv || v.getId() == R.id.goIv) {
            // Opens the full sign-up list with the activity id and the count text stored by the
            // last detail result.
            Intent intent = new Intent(CourseDetailActivity.this, SignupPeoplesActivity.class);
            intent.putExtra("intent_int", activityId);
            intent.putExtra("intent_string", signupCountText);
            startActivity(intent);
        }
    }

    public void signup(int type) {
        // Unlike the detail fetch, this request uses the task id "activitySignup". After success,
        // a negative type or 0 shows the course dialog at once, while a positive type goes through
        // PayManager first. The dialog's left button closes this screen and relaunches it with the
        // same id and name, which fetches the detail again.
        ApiClient.getInstance().activitySignup("activitySignup", activityId, type + "", result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                if (type < 0) {
                    DialogHelper.getInstance().showCourseDialog(CourseDetailActivity.this, action -> {
                        if (action == DialogHelper.ButtonAction.LEFT) {
                            finish();
                            Intent intent = new Intent(CourseDetailActivity.this, CourseDetailActivity.class);
                            intent.putExtra("intent_int", activityId);
                            intent.putExtra("intent_string", activityName);
                            startActivity(intent);
                        }
                    });
                } else if (type == 0) {
                    DialogHelper.getInstance().showCourseDialog(CourseDetailActivity.this, action -> {
                        if (action == DialogHelper.ButtonAction.LEFT) {
                            finish();
                            Intent intent = new Intent(CourseDetailActivity.this, CourseDetailActivity.class);
                            intent.putExtra("intent_int", activityId);
                            intent.putExtra("intent_string", activityName);
                            startActivity(intent);
                        }
                    });
                } else {
                    PayManager.getInstance().payByResult(CourseDetailActivity.this, PayManager.getInstance().getPayType(type), result, code -> {
                        if (code == ResultCode.SUCCESS) {
                            DialogHelper.getInstance().showCourseDialog(CourseDetailActivity.this, action -> {
                                if (action == DialogHelper.ButtonAction.LEFT) {
                                    finish();
                                    Intent intent = new Intent(CourseDetailActivity.this, CourseDetailActivity.class);
                                    intent.putExtra("intent_int", activityId);
                                    intent.putExtra("intent_string", activityName);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            ToastUtils.show(code);
                        }
                    });
                }
            } else {
                ToastUtils.show(resultCode);
            }
        }));
    }

    @Override
    public void onDateReceiver(ApiResult eventMsg) {
        // Every result first goes through the base class; a result with task id
        // "close_course_detail" then finishes this screen.
        super.onDateReceiver(eventMsg);
        if ("close_course_detail".equals(eventMsg.getTaskId())) {
            finish();
        }
    }

    /**
     * The pages are the views in pageViews themselves. instantiateItem adds the view at a position
     * and returns it as its key, isViewFromObject compares by identity, and destroyItem removes
     * the view at that position again.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };
}
