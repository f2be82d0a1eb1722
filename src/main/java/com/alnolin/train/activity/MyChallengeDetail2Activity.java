/*
 * Shows the user's own challenge detail above a participant list loaded by UniversalListView. The
 * header holds a calorie gauge, a status, prize or points totals and a reached/not-reached badge.
 * initView builds the header. initData first draws the header from the map passed in the intent,
 * sets up the participant list request, then fetches fresh detail and draws again. refreshView is
 * the only method here that copies detail into the header, so the intent data and the server data
 * go through the same rules.
 */
package com.alnolin.train.activity;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.InstrumentView;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.R;
import com.alnolin.train.adapter.ChallengeMemberAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.HashMap;

/**
 * Class description：我的挑战详情
 */
public class MyChallengeDetail2Activity extends BaseActivity {

    public static final String CLASS_NAME = MyChallengeDetail2Activity.class.getName();
    private CommonNavBar navBar;
    private UniversalListView listView;
    private CommonViewHolder headerHolder;
    /**
     * Request settings for the participant list, built in initData and handed to listView.setup.
     */
    private UniversalListParams adapter;
    private InstrumentView progressView;
    /**
     * Challenge fields as strings keyed by server names; starts as the intent extra and is
     * replaced by the server's data map.
     */
    private HashMap<String, Object> detail;
    private TextView reachText;

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // Adds the translucent status bar flag while keeping every flag already set.
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_my_challenge_detail_2;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        // Inflated without a parent and attached as a list header, so it scrolls with the
        // participant rows.
        headerHolder = CommonViewHolder.inflateWithParent(this, R.layout.layout_challenge_my_detail_head, null);//添加头部
        listView = (UniversalListView) viewUtils.findView(R.id.recycleView);
        listView.getListView().addHeaderView(headerHolder.getRootView());
        progressView = (InstrumentView) headerHolder.getView(R.id.instrumentView);
        reachText = (TextView) headerHolder.getView(R.id.reachTv);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        // Drawn at once from the intent, so the header is filled before the network call returns.
        detail = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        navBar.setTitle(MapUtils.getString(detail, "title"));
        refreshView();
        adapter = new UniversalListParams();
        adapter.setTag(CLASS_NAME);
        adapter.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        adapter.setRefreshEnabled(true);
        // Pull-to-refresh reloads the participants, paging is off and results are not cached.
        adapter.setLoadMoreEnabled(false);
        adapter.setPageKey("page");
        adapter.setListKeys(new CharSequence[]{"challengeList"});
        // The list request is scoped by challenge_id, the same key used for the detail call below.
        adapter.setParams(ApiClient.getInstance().createChallengeParams(MapUtils.getString(detail, "challenge_id")));
        adapter.setUrl("https://api.trainapp.example/trainapp/challenge/attenderList");
        adapter.setCacheEnabled(false);
        listView.setup(adapter, new ChallengeMemberAdapter(this), true);
        showLoding();
        ApiClient.getInstance().getChallengeDetail("challengeDetail", MapUtils.getString(detail, "challenge_id"), apiResult -> {
            ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                // The loading indicator closes on success and on failure; on failure the intent
                // data stays on screen.
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    detail = (HashMap<String, Object>) MapUtils.getMap(apiResult.getResultMap(), "data");
                    refreshView();
                } else {
                    ToastUtils.showToast(ProjectContext.appContext, resultCode.getMessage());
                }
            });
        });
    }

    public void refreshView() {
        // Status "3" switches to the finished layout and skips the gauge. Any other status uses
        // the in-progress layout, with target_calorie as the gauge maximum.
        if ("3".equals(MapUtils.getString(detail, "status"))) {
            headerHolder.setVisible(R.id.otherLayout, true);
            headerHolder.setVisible(R.id.ingLayout, false);
        } else {
            progressView.setMaxProgress(NumberUtils.parseNumber(MapUtils.getString(detail, "target_calorie")));
            headerHolder.setVisible(R.id.otherLayout, false);
            headerHolder.setVisible(R.id.ingLayout, true);
            // Within the in-progress layout, status "1" is checked before challenge_fail. Both
            // cases hide startLayout and reset the gauge to 0; only the label differs.
            if ("1".equals(MapUtils.getString(detail, "status"))) {
                headerHolder.setVisible(R.id.startLayout, false);
                headerHolder.setVisible(R.id.noStartTv, true);
                headerHolder.setText(R.id.noStartTv, "即将开始");
                progressView.setProgress(0);
            } else {
                if ("1".equals(MapUtils.getString(detail, "challenge_fail"))) {
                    headerHolder.setVisible(R.id.startLayout, false);
                    headerHolder.setVisible(R.id.noStartTv, true);
                    headerHolder.setText(R.id.noStartTv, "挑战失败");
                    progressView.setProgress(0);
                } else {
                    // Otherwise the gauge and the calorie text come from the locally saved
                    // today_calorie preference, not from detail.
                    headerHolder.setVisible(R.id.startLayout, true);
                    headerHolder.setVisible(R.id.noStartTv, false);
                    headerHolder.setText(R.id.myKcalTv, LoginManager.getInstance().getPref("today_calorie"));
                    // For example, days_sort "5" produces the text 第5天.
                    headerHolder.setText(R.id.dayTv, new StringBuilder("第").append(MapUtils.getString(detail, "days_sort")).append("天").toString());
                    //加载保存的进度
                    progressView.setProgress(NumberUtils.toInt(LoginManager.getInstance().getPref("today_calorie")));
                }
            }
            headerHolder.setText(R.id.targetTv, new StringBuilder("日目标:").append(MapUtils.getString(detail, "target_calorie")).toString());
        }

        // challenge_type "1" shows money: stored amounts are divided by 100 before formatting, so
        // total_amount "12345" becomes 123.45. Other types show the credit values as given and
        // hide the unit.
        if ("1".equals(MapUtils.getString(detail, "challenge_type"))) {
            headerHolder.setText(R.id.totalMoneyTitelTv1, "比赛总奖金(元)");
            headerHolder.setText(R.id.stateTitleTv, "本期达标人均瓜分奖金(已结束)");
            headerHolder.setText(R.id.totalMoneyTv1, NumberUtils.format((float) (NumberUtils.parseNumber(MapUtils.getString(detail, "total_amount")) / 100.0f)));
            headerHolder.setText(R.id.moneyTv, NumberUtils.format((float) (NumberUtils.parseNumber(MapUtils.getString(detail, "income_amount")) / 100.0f)));
            headerHolder.setText(R.id.unitTv, "元");
            headerHolder.setVisible(R.id.unitTv, true);

        } else {
            headerHolder.setText(R.id.totalMoneyTitelTv1, "比赛总积分");
            headerHolder.setVisible(R.id.unitTv, false);
            headerHolder.setText(R.id.stateTitleTv, "本期达标人均瓜分积分(已结束)");
            headerHolder.setText(R.id.totalMoneyTv1, MapUtils.getString(detail, "total_credit"));
            headerHolder.setText(R.id.moneyTv, MapUtils.getString(detail, "income_credit"));
        }
        headerHolder.setText(R.id.numTv, MapUtils.getString(detail, "total_attender"));
        headerHolder.setText(R.id.winnerNumTv1, MapUtils.getString(detail, "winner_attender"));
        // Only the exact string "1000" gets the reached badge; any other value, including null,
        // gets the not-reached style.
        if ("1000".equals(MapUtils.getString(detail, "complete_rate"))) {
            reachText.setText("已达标");
            reachText.setTextColor(Color.parseColor("#FFFFFF"));
            reachText.setBackgroundResource(R.drawable.shape_challge_end_reach);
        } else {
            reachText.setText("未达标");
            reachText.setTextColor(Color.parseColor("#757575"));
            reachText.setBackgroundResource(R.drawable.shape_challge_end_no_reach);
        }
    }
}
