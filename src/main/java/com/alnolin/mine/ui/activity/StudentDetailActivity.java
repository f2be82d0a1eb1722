/*
 * Shows another user's profile: a header with profile fields and a calorie bar chart sits above a
 * paged list of sport records. initData configures the list for that user, then requests the user
 * info to fill the header and loads calorie page 1. The chart asks for further calorie pages
 * through onLoadMore, and those pages are appended to calorieList. Scrolling fades a background
 * view behind the top bar. Header buttons open sharing, advice, chat and homepage screens for the
 * same user.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.bean.CalorieItem;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.lineChart.BarChart;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.SportRecordAdapter;
import com.tencent.imsdk.TIMConversationType;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生用户详情资料
 */
public class StudentDetailActivity extends BaseActivity implements UniversalListView.OnULScrollListener {

    private UniversalListView listView;

    private UniversalListParams listParams;

    /**
     * Inflated in initView and added as the list header; the user-info callback and the chart both
     * live in it.
     */
    private CommonViewHolder headerHelper;

    /**
     * From the "intent_string" extra; used for the list and chart requests and passed on to the
     * screens opened from here.
     */
    private String userId;

    private View backgroundView;

    private View barView;

    private BarChart calorieChart;

    /**
     * Replaced when page 1 loads and appended to on later pages, so the chart always shows every
     * page loaded so far.
     */
    private List<CalorieItem> calorieList = new ArrayList<>();
    //当前卡路里分页页码
    private int calorieLoadPage = 1;

    private String userName;

    private String iconUrl;

    /**
     * The "user_id" returned by the server, used in the share link; it is kept separately from
     * userId.
     */
    private String accountId;

    @Override
    protected int setContentById() {
        return R.layout.activity_student_user;
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("intent_string");
        listParams = new UniversalListParams();
        listParams.setDataKeys("sportList");
        listParams.setLoadMore(true);
        listParams.setPageKey("page");
        listParams.setListKeys(new CharSequence[]{"sportList"});
        // Each list request carries the viewed user's id built into the parameters.
        listParams.setRequestParams(ApiClient.getInstance().createUserIdParams(userId));
        listParams.setUrl("https://api.sample-app.example/app/index/getSportlist");
        listParams.setRefreshable(false);
        listParams.setAutoLoad(false);
        // initView must have run first, since listView is assigned there.
        listView.setup(listParams, new SportRecordAdapter(this), true);

        showLoding();

        //用户信息
        ApiClient.getInstance().getUserInfo("Userinfo", "", userId,
                "", true, result1 -> ApiClient.getInstance().parseResult(result1, resultCode -> {
                    // The loading dialog shown above covers only the user-info request and closes
                    // whatever the result; the calorie request runs without it.
                    closeLoding();
                    if (resultCode == ResultCode.SUCCESS) {
                        // Name, icon and account id are kept for the share popup and the chat
                        // screen.
                        userName = MapUtils.getString(result1.getResultMap(), "username");
                        iconUrl = MapUtils.getString(result1.getResultMap(), "icon_url");
                        accountId = MapUtils.getString(result1.getResultMap(), "user_id");
                        headerHelper.setText(R.id.nameTv, MapUtils.getString(result1.getResultMap(), "username"));
                        ImageLoader.loadHeadImage(StudentDetailActivity.this, MapUtils.getString(result1.getResultMap(), "icon_url"), (ImageView) headerHelper.getView(R.id.headIcon));
                        // Sex "0" hides the icon, "1" shows the male icon, and any other value
                        // shows the female icon.
                        if ("0".equals(MapUtils.getString(result1.getResultMap(), "sex")))
                            headerHelper.setVisible(R.id.sexIv, false);
                        else
                            headerHelper.setImageResource(R.id.sexIv, "1".equals(MapUtils.getString(result1.getResultMap(), "sex"))
                                    ? R.drawable.icon_sex_male : R.drawable.icon_sex_famale);
                        headerHelper.setText(R.id.specialTv, MapUtils.getString(result1.getResultMap(), "speciality"));
                        // The time length is divided by 60 in integer arithmetic; 3725, for
                        // example, displays as 62.
                        headerHelper.setText(R.id.focusTv, NumberUtils.toInt(MapUtils.getString(result1.getResultMap(), "today_timelength"))/60 + "");
                        headerHelper.setText(R.id.fansTv, MapUtils.getString(result1.getResultMap(), "today_stepnumber"));
                        headerHelper.setText(R.id.statusTv, MapUtils.getString(result1.getResultMap(), "days_count"));
                        headerHelper.setText(R.id.specialTv, MapUtils.getString(result1.getResultMap(), "city"));
                    } else {
                        // A failed profile request shows the result and closes the screen.
                        ToastUtils.showResult(resultCode);
                        finish();
                    }
                }));

        loadCalorieList(calorieLoadPage);
    }


    @Override
    protected void initView() {
        listView = (UniversalListView) viewUtils.getView(R.id.recycleView);
        backgroundView = viewUtils.getView(R.id.bgView);
        barView = viewUtils.getView(R.id.barView);
        listView.getListView().setDividerHeight(0);

        // The bar height is 50 dp plus the status bar height, so the bar also covers the status
        // bar area that the translucent flag in setContentViewAfter exposes.
        int barH = CommonUtils.dpToPx(StudentDetailActivity.this, 50) + CommonUtils.getStatusBarHeight(StudentDetailActivity.this);
        RelativeLayout.LayoutParams barP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barH);
        barView.setLayoutParams(barP);

        this.headerHelper = CommonViewHolder.inflate(this, R.layout.layout_student_detail_head);
        headerHelper.setVisible(R.id.connectLayout, true);
        listView.getListView().addHeaderView(headerHelper.getItemView());

        listView.setOnULScrollListener(this);

        // The chart is part of the header, so it scrolls with the list.
        calorieChart = (BarChart) headerHelper.getView(R.id.chartline);
        calorieChart.setOnItemBarClickListener(new BarChart.OnItemBarClickListener() {
            @Override
            public void onLoadMore() {
                // Advances the page before requesting it, so each load-more asks for the next
                // page.
                calorieLoadPage++;
                loadCalorieList(calorieLoadPage);
            }

            @Override
            public void onClick(int position) {
                CommonUtils.logDebug("点击了：" + position, new Object[]{0});
            }
        });

    }

    // 获取卡路里数据
    public void loadCalorieList(int page) {
        // Page 1 replaces the list. A later page that comes back empty returns early and leaves
        // the chart untouched. Otherwise the items are added and the chart is redrawn with a 1000
        // ms animation, and any error from the chart is caught and logged.
        ApiClient.getInstance().getUserCalorieList("getCalorielist", userId, page, result1 -> ApiClient.getInstance().parseResult(result1, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                if (page != 1) {
                    List<CalorieItem> extraCalorieList = MapUtils.getBeanList(result1.getResultMap(), "calorieList", CalorieItem.class);
                    if (extraCalorieList.size() <= 0) {
                        return;
                    }
                }
                if (page == 1) {
                    calorieList = MapUtils.getBeanList(result1.getResultMap(), "calorieList", CalorieItem.class);
                } else {
                    calorieList.addAll(MapUtils.getBeanList(result1.getResultMap(), "calorieList", CalorieItem.class));
                }
                try {
                    calorieChart.setData(calorieList);
                    calorieChart.playAnimation(1000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else {
                ToastUtils.showResult(resultCode);
            }
        }));
    }

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Adds the translucent status bar flag to the window attributes, letting content draw
        // beneath the status bar.
        lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();
        } else if (i == R.id.userShare) {
            //分享用户主页
            ShareManager.getInstance().showSharePopup(StudentDetailActivity.this, false,
                    userName + "的个人主页",
                    "我在示例应用，来看一看我的运动秀吧！", iconUrl, new StringBuilder("https://wx.sample-app.example/#/mine/index/").append(accountId)
                            .append("?fuid=").append(LoginManager.getInstance().getValue("user_id")).toString());
        } else if (i == R.id.disconnectTv) {
            startActivity(new Intent(this, GivingAdviceActivity.class).putExtra("intent_string", this.userId));
        } else if (i == R.id.focusLayout) {
            viewUtils.startActivity(this, MyStudentActivity.class);
        } else if (i == R.id.contactTv) {

            try {
                // The chat screen is looked up by class name at run time, so this module has no
                // compile-time reference to it; if the class is absent, the exception is logged
                // and nothing opens.
                Class c = Class.forName("com.alnolin.tlive.activity.ChatLiveActivity");
                Intent intent = new Intent(StudentDetailActivity.this, c);
                intent.putExtra("identify", userId);
                // Opens a one-to-one conversation with the viewed user, identified by userId.
                intent.putExtra("type", TIMConversationType.C2C);
                intent.putExtra("name", userName);
                intent.putExtra("faceUrl", iconUrl);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        else if (i == R.id.headIcon) {
            //头像
            startActivity(new Intent(this, HomepageActivity.class).putExtra("intent_string", this.userId));

        }

    }

    @Override
    public void onScrolledDistance(int dis) {
        // The threshold is 150 dp. With 450 px, a scroll of 225 gives alpha 1 - 225/450 = 0.5 and
        // a scroll of 0 gives 0. Past the threshold the title shows and the view gets the bar
        // colour at full alpha.
        int barH = CommonUtils.dpToPxStatic(150);
        if (dis > barH) {
            viewUtils.setVisible(R.id.NavBar_Title, true);
            backgroundView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            backgroundView.setAlpha(1f);
        } else if (dis <= barH) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            backgroundView.setAlpha(1 - (barH - dis) * 1f / barH);
        } else if (dis == 0) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            backgroundView.setAlpha(0f);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
