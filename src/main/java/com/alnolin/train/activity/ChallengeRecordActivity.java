/*
 * Shows the user's challenge history: a header of totals from the statistics API above a paginated
 * list of their challenges. initView sizes the nav bar and adds the inflated header to the list.
 * initData attaches the scroll-fade listener, requests the header statistics, and sets up the list
 * with UniversalListParams and ChallengeRecordListAdapter. The statistics request and the list
 * load run independently of each other.
 */
package com.alnolin.train.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import app.text.TextBuilder;
import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.R;
import com.alnolin.train.adapter.ChallengeRecordListAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.ResultCallback;

/**
 * 挑战记录列表页
 */

public class ChallengeRecordActivity extends BaseActivity {


    /**
     * Used as the list's tag to identify this screen's list.
     */
    public static final String CLASS_NAME = ChallengeRecordActivity.class.getName();

    private UniversalListParams listParams;

    @Override
    protected int setContentById() {
        return R.layout.activity_challenge_record;

    }

    @Override protected void initView() {
        backgroundView = viewUtils.getView(R.id.bgView);

        navBarView = viewUtils.getView(R.id.barView);
        // The bar height is 50dp plus the status bar, so the bar covers the area under a
        // translucent status bar.
        int barHeight = (int) getResources().getDimension(R.dimen.dp_50);
        int statusHeight = CommonUtils.getStatusBarHeight(this);
        int allHeight = barHeight + statusHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, allHeight);
        navBarView.setLayoutParams(params);

        // The header view holds the totals and rates filled in by the statistics callback below.
        headerHolder = CommonViewHolder.inflate(this, R.layout.layout_challenge_record_heard);

        listView = (UniversalListView) viewUtils.getView(R.id.recycleView);

        listView.getListView().addHeaderView(headerHolder.getItemView());

    }

    @Override
    protected void initData() {
        listView.setOnULScrollListener(new UniversalListView.OnULScrollListener() {

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScrolledDistance(int t) {
                int distance = CommonUtils.dpToPxStatic(230);
                if (t > distance) {
                    backgroundView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
                    backgroundView.setAlpha(1);
                } else if (t <= distance) {
                    float scale = (float) t / distance;
                    float alpha = (1 - scale * 1);//0-1
                    backgroundView.setAlpha(1 - alpha);
                } else if (t == 0) {
                    backgroundView.setAlpha(0);
                }
            }
        });
        // The loading indicator is closed inside the result callback, on success and failure
        // alike.
        showLoding();
        ApiClient.getInstance().getChallengeStatis("challengeStatis", new RequestCallback() {
            @Override
            public void onResult(final ApiResult result) {
                ApiClient.getInstance().handleResult(result, new ResultCallback() {
                    @Override
                    public void onResult(ResultCode resultCode) {
                        closeLoding();
                        if (resultCode == ResultCode.SUCCESS) {
                            // Both counts are parsed from strings with NumberUtils.toInt and feed
                            // the success rate below.
                            int totalAttend = NumberUtils.toInt(MapUtils.getString(result.getResultMap(), "attend_num"));
                            int winNum = NumberUtils.toInt(MapUtils.getString(result.getResultMap(), "winner_num"));

                            // Income is in hundredths: it is parsed as a float and divided by 100,
                            // e.g. 350 becomes 3.5 before formatDecimal.
                            headerHolder.setText(R.id.totalMoneyTv, NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(result.getResultMap(), "total_income_amount")) / 100F));//挑战奖金
                            TextBuilder.setResultText(result, "total_income_credit", headerHolder, R.id.totalIntegralTv);
                            headerHolder.setText(R.id.focusTv, totalAttend + "");//赛季总参与
                            headerHolder.setText(R.id.fansTv, winNum + "");//获胜次数
                            // The zero check avoids dividing by zero when the user has no
                            // attempts. Otherwise e.g. 3 wins of 12 gives 25, which is formatted
                            // and followed by "%".
                            if (totalAttend > 0) {
                                headerHolder.setText(R.id.statusTv, NumberUtils.formatDecimal((float) winNum * 100F / totalAttend) + "%");//挑战成功率
                            } else
                                headerHolder.setText(R.id.statusTv, "0%");

                        } else {
                            ToastUtils.show(ProjectContext.appContext, resultCode.getMessage());
                        }
                    }
                });
            }
        });
        listParams = new UniversalListParams();
        listParams.setTag(CLASS_NAME);
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        // Pages are requested with a "page" parameter, items are read from the response's
        // "challengeList" key, and pull-to-refresh is off.
        listParams.setPaginated(true);
        listParams.setRefreshable(false);
        listParams.setPageKey("page");
        listParams.setDataKeys(new CharSequence[]{"challengeList"});
        listParams.setRequestParams(ApiClient.getInstance().createTokenTwentyParams());
        listParams.setUrl("https://api.fitness.example/fitness/challenge/myChallengeList");
        listParams.setShowLoading(false);

        listParams.setListener(new UniversalListView.IRefreshListener() {
            // Errors and completion trigger no extra action on this screen.
            @Override public void refreshError(ErrorInfo error) {

            }

            @Override public void refreshFinished() {

            }
        });
        listView.setup(listParams, new ChallengeRecordListAdapter(this), true);
    }

    private UniversalListView listView;

    private View navBarView;
    private View backgroundView;
    private CommonViewHolder headerHolder;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();
        }
    }
}
