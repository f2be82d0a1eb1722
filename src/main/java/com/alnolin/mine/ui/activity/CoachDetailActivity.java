/*
 * Shows the current trainer's detail page: a header with profile, counts and pending student
 * applications, above a paged list of student activity. initView builds the header and attaches it
 * to the UniversalListView. initData then sets up the paged list and hooks a result listener so
 * that each list load refetches applications into ApplyStudentAdapter; separately, it loads the
 * trainer profile into the header. That profile call fills userName, iconUrl, userId and
 * studentCount, which the share action and onActivityResult later read. Scrolling drives the fade
 * of the nav bar background through onScrolledDistance.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.NoScrollListView;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.ApplyStudentAdapter;
import com.alnolin.mine.adapter.StudentStatusAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

public class CoachDetailActivity extends BaseActivity implements UniversalListView.OnULScrollListener {

    /**
     * Paged list of student activity; its inner ListView also carries the profile header as a
     * header view.
     */
    private UniversalListView recycleList;
    private View bgView, barView;
    /**
     * Holds the inflated header layout, and every profile and application view below is reached
     * through it, so it must exist before initData's callbacks run.
     */
    private CommonViewHolder headHolder;
    /**
     * Adapter for pending applications shown inside the header's NoScrollListView, not for the
     * main paged list.
     */
    private ApplyStudentAdapter adapter;
    private NoScrollListView listView;
    /**
     * Filled by the trainer profile response and read by the share action; they stay null until
     * that response succeeds.
     */
    private String userName, iconUrl, userId;
    /**
     * Shown in focusTv; set from student_count and lowered locally in onActivityResult.
     */
    private int studentCount;
    private UniversalListParams listRequest;

    @Override
    protected int setContentById() {
        return R.layout.activity_coach_user;
    }

    @Override
    protected void setContentViewAfter() {
        // ORs in the translucent status bar flag so existing window flags are kept; content then
        // draws under the status bar, which is why barView is made taller in initView.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    protected void initView() {
        recycleList = (UniversalListView) viewUtils.getView(R.id.recycleView);
        // Zero divider height so the header and the rows join without separators.
        recycleList.getListView().setDividerHeight(0);
        bgView = viewUtils.getView(R.id.bgView);
        barView = viewUtils.getView(R.id.barView);
        // Bar height is the dp_50 dimension plus the runtime status bar height, so the title bar
        // also covers the area under the translucent status bar.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this)));
        barView.setLayoutParams(linearParams);
        headHolder = CommonViewHolder.inflate(this, R.layout.layout_coach_detail_head);
        headHolder.setSafeText(R.id.studentTv, "我的学员");
        headHolder.setVisible(R.id.stateTv, true);
        listView = (NoScrollListView) headHolder.getView(R.id.listView);
        // Adding the header to the inner ListView makes it scroll with the list, and that scroll
        // is what onScrolledDistance measures.
        recycleList.getListView().addHeaderView(headHolder.getItemView());
        recycleList.setOnULScrollListener(this);
        // The callback reloads the main list, which refetches applications through the result
        // listener, and hides the applications block once the adapter holds no items.
        adapter = new ApplyStudentAdapter(this, () -> {
            recycleList.reload();
            headHolder.setVisible(R.id.applyStudent, adapter.getAllData().size() > 0);
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        getIntent().getStringExtra("intent_string");
        // Paged request keyed by the "page" parameter; rows are read from the "student_sports" key
        // of each response.
        listRequest = new UniversalListParams();
        listRequest.setTaskId("student_sports");
        listRequest.setPageEnabled(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new CharSequence[]{"student_sports"});
        listRequest.setParams(ApiClient.getInstance().createTokenTwentyParams());
        listRequest.setUrl("https://api.service.example/service/trainer/getStudentSports");
        // Auto refresh and cache are off, so rows come only from live requests made by the list
        // itself or by reload().
        listRequest.setAutoRefresh(false);
        listRequest.setUseCache(false);
        recycleList.setup(listRequest, new StudentStatusAdapter(this), true);
        // reload the pending student applications whenever the list loads
        listRequest.setOnResultListener(loaded -> {
            // On success the adapter is cleared before adding, so repeated list loads don't
            // duplicate applications; any failure hides the applications block.
            ApiClient.getInstance().getRequestUser("getRequestUser", (objInfo) -> {
                ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                    if (resultCode == ResultCode.SUCCESS) {
                        adapter.clear();
                        adapter.addAll(MapUtils.getList(objInfo.getResultMap(), "users"));
                        headHolder.setVisible(R.id.applyStudent, adapter.getAllData().size() > 0);
                    } else {
                        headHolder.setVisible(R.id.applyStudent, false);
                    }
                });

            });
        });
        showLoding();
        ApiClient.getInstance().getTrainerInfo("Userinfo", (objInfo) -> {
            ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                // Closed before branching so the loading indicator goes away whether the call
                // succeeds or fails.
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    userName = MapUtils.getString(objInfo.getResultMap(), "name");
                    iconUrl = MapUtils.getString(objInfo.getResultMap(), "icon_url");
                    userId = MapUtils.getString(objInfo.getResultMap(), "user_id");
                    // Kept as an int so onActivityResult can decrement it without reparsing.
                    studentCount = NumberUtils.toInt(MapUtils.getString(objInfo.getResultMap(), "student_count"));
                    // 个人信息
                    headHolder.setSafeText(R.id.nameTv, (MapUtils.getString(objInfo.getResultMap(), "name")));//昵称
                    ImageLoader.loadHeadImage(this, (MapUtils.getString(objInfo.getResultMap(), "icon_url")), (ImageView) headHolder.getView(R.id.headIcon));//头像
                    String sex = MapUtils.getString(objInfo.getResultMap(), "sex");
                    // A sex of "0" hides the icon; for any other value the drawable is picked by
                    // whether sex equals "1".
                    if ("0".equals(sex)) {
                        headHolder.setVisible(R.id.sexIv, false);
                    } else {
                        headHolder.setImageResource(R.id.sexIv, TextBuilder.valueEquals(objInfo, "sex", "1") ? R.drawable.icon_sex_male : R.drawable.icon_sex_famale);
                    }
                    headHolder.setSafeText(R.id.specialTv, TextBuilder.newBuilder("专长：").append(MapUtils.getString(objInfo.getResultMap(), "speciality")).toString());
                    TextBuilder.bindText(objInfo, "introduction", headHolder, R.id.introduction);
                    headHolder.setSafeText(R.id.focusTv, studentCount + "");
                    // Empty counts fall back to the text "0" rather than leaving the view blank.
                    headHolder.setSafeText(R.id.fansTv, TextBuilder.isEmptyValue(objInfo, "advice_count") ? "0" : MapUtils.getString(objInfo.getResultMap(), "advice_count"));
                    headHolder.setSafeText(R.id.statusTv, !TextBuilder.isEmptyValue(objInfo, "train_count") ? MapUtils.getString(objInfo.getResultMap(), "train_count") : "0");
                } else {
                    ToastUtils.showResult(resultCode);
                    // On failure the page closes, since the header has no data to show.
                    finish();
                }
            });
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.userShare) {
            // The share link is the mine/index path plus userId, with the logged-in user's id as
            // the fuid query value; userName and iconUrl are null if the profile call hasn't
            // succeeded yet.
            ShareManager.getInstance().showSharePopup(this, false, TextBuilder.concat(new StringBuilder(), userName, "的个人主页"), "我在示例应用，来看一看我的运动秀吧！", iconUrl, TextBuilder.newBuilder("https://wx.service.example/#/mine/index/").append(userId).append("?fuid=").append(LoginManager.getInstance().getPref("user_id")).toString());
        } else if (v.getId() == R.id.inviceStudent) {
            Intent intent = new Intent(this, AddCoachStudentActivity.class);
            intent.putExtra("intent_int", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.focusLayout) {
            // Request code 200 is the one onActivityResult checks before updating the count.
            startActivityForResult(new Intent(this, MyStudentActivity.class), 200);
        } else if (v.getId() == R.id.editTv) {
            showLoding();
            // Fetches the trainer application first; an empty trainerApply value opens
            // BecomeCoachActivity, otherwise the whole result is handed to CoachCheckActivity.
            ApiClient.getInstance().getTrainerApply("coachCheck", (s) -> {
                ApiClient.getInstance().handleResult(s,(resultCode)->{
                    closeLoding();
                    if (resultCode == ResultCode.SUCCESS) {
                        if (TextBuilder.isEmptyValue(s, "trainerApply")) {
                            Intent intent = new Intent(this, BecomeCoachActivity.class);
                            intent.putExtra("intent_boolean", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, CoachCheckActivity.class);
                            intent.putExtra("intent_bean", s);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showResult(resultCode);
                        // A failed lookup also closes this page, not just the loading indicator.
                        finish();
                    }
                });

            });
        } else if (v.getId() == R.id.ll_course_more) {
            Intent intent = new Intent(this, CoachCourseActivity.class);
            // Both course entries open CoachCourseActivity and differ only by this int, 1 here and
            // 2 below, under the intent_boolean key.
            intent.putExtra("intent_boolean",1);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_course_one) {
            Intent intent = new Intent(this, CoachCourseActivity.class);
            intent.putExtra("intent_boolean",2);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each RESULT_OK for request 200 lowers the count by exactly one with no lower bound, so 5
        // becomes 4, and then the list is reloaded.
        if (resultCode == RESULT_OK && requestCode == 200) {
            studentCount--;
            headHolder.setSafeText(R.id.focusTv, studentCount + "");
            recycleList.reload();
        }
    }

    @Override
    public void onScrolledDistance(int top) {
        // The 150dp threshold is converted to pixels; below it, the background fades with the
        // scroll.
        int d = CommonUtils.dpToPxStatic(150.0F);
        if (top > d) {
            viewUtils.setVisible(R.id.NavBar_Title, true);
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            bgView.setAlpha(1.0f);

        } else if (top <= d) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            // The alpha works out to 1 - (d - top) / d, which is top / d; with d = 300px and top =
            // 75, f is 0.75 and the alpha 0.25, reaching full opacity at top = d.
            float f = (d - top) * 1.0f / d;
            bgView.setAlpha(1.0f - f);
        } else if (top == 0) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            bgView.setAlpha(0f);
        }
    }

    /**
     * Left empty; only the distance callback of OnULScrollListener is used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
