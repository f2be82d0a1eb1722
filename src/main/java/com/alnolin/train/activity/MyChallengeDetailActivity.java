/*
 * Shows a challenge the user can join. The screen has a header view with the challenge data, a
 * participant list, a join button whose label follows the challenge status, and a top background
 * that fades in as the page scrolls. initData draws from the intent map, sets up the list and
 * calls loadDetail. Tapping join opens either a payment dialog or a reward dialog, and both end in
 * joinChallenge. A successful join goes through markJoined, which reloads the detail and the list
 * and makes back navigation report RESULT_OK.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.dialog.PayCentreDialog;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.R;
import com.alnolin.train.adapter.ChallengeOpponentAdapter;
import com.alnolin.train.tvdevice.RewardDialogFragment;
import com.alnolin.train.widget.ChallengeDetailHeartView;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

/**
 * Class description：我的挑战详情
 */
public class MyChallengeDetailActivity extends BaseActivity implements SlideDistanceScrollView.OnScrollDistanceListener {

    public static final String CLASS_NAME = MyChallengeDetailActivity.class.getName();
    private View bgView;
    private View barView;
    private UniversalListView listView;
    private UniversalListParams adapter;
    /**
     * Challenge fields keyed by server names; the whole map is replaced by each successful
     * loadDetail.
     */
    private HashMap<String, Object> detail;
    private ChallengeDetailHeartView heartView;
    /**
     * Set only by markJoined; read by onBackPressed to choose the result code.
     */
    private boolean joined;

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_my_challenge_detail;
    }

    @Override
    protected void initView() {
        bgView = viewUtils.findView(R.id.bgView);
        barView = viewUtils.findView(R.id.barView);
        // Built in code and added as the list header; refreshJoinButton passes it each new detail
        // map.
        heartView = new ChallengeDetailHeartView(this);
        // bar height: navigation bar plus status bar
        barView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this)));

        listView = (UniversalListView) viewUtils.findView(R.id.recycleView);
        listView.getListView().addHeaderView(heartView);
        listView.setOnULScrollListener(new UniversalListView.OnULScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // List scrolls and the SlideDistanceScrollView callback both route the distance into
            // scrolled.
            @Override
            public void onScrolledDistance(int distance) {
                scrolled(distance);
            }
        });

    }

    @Override
    public void onScrolledDistance(int distance, int scrollY) {
        scrolled(distance);
    }

    /**
     * Fades the top background in over the first 230dp of scroll, with alpha equal to distance
     * divided by that height. For example, if 230dp is 460px, a distance of 115 gives 1 - 345/460
     * = 0.25. Beyond that height the bar color is set and alpha is 1.
     */
    private void scrolled(int distance) {
        int scrollValue = CommonUtils.dpToPxStatic(230.0f);
        if (distance > scrollValue) {
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            bgView.setAlpha(1f);
        } else if (distance <= scrollValue) {
            bgView.setAlpha((1 - (scrollValue - distance) * 1.0f / scrollValue));
        } else if (distance == 0) {
            bgView.setAlpha(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.closePlan) {//比赛规则
            startActivity(new Intent(this, BrowserActivity.class).putExtra("intent_string", "http://wx.trainapp.example/challengerules.html").putExtra("intent_int", "挑战规则"));
        } else if (id == R.id.joinTv) {
            // challenge_type "1" opens the payment dialog with the fee; other types show
            // challenge_credit in a reward dialog.
            if ("1".equals(MapUtils.getString(detail, "challenge_type"))) {
                PayCentreDialog dialogFragment = new PayCentreDialog();
                Bundle bundle = new Bundle();
                bundle.putString("name", MapUtils.getString(detail, "title"));
                // challenge_amount is divided by 100 for display, so "990" becomes 9.9 before
                // NumberUtils.format.
                float money = (float) (NumberUtils.toInt(MapUtils.getString(detail, "challenge_amount")) / 100.0f);
                bundle.putString("money", NumberUtils.format(money));
                dialogFragment.setArguments(bundle);
                // The dialog hands back the chosen pay type, which joinChallenge sends with the
                // attend request.
                dialogFragment.setListener(payType -> joinChallenge(payType));
                // Back presses and outside touches don't close it.
                dialogFragment.setCancelable(false);
                if (dialogFragment.isAdded()) {
                    dialogFragment.dismiss();
                } else {
                    dialogFragment.show(getFragmentManager(), "");
                }
            } else {
                RewardDialogFragment rewardDialogFragment = new RewardDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", MapUtils.getString(detail, "title"));
                bundle.putString("money", MapUtils.getString(detail, "challenge_credit"));
                rewardDialogFragment.setArguments(bundle);
                // Joins with type 0, the same value that skips the payment step in joinChallenge.
                rewardDialogFragment.setRewardListener(() -> joinChallenge(0));
                rewardDialogFragment.setCancelable(false);
                if (rewardDialogFragment.isAdded()) {
                    rewardDialogFragment.dismiss();
                } else {
                    rewardDialogFragment.show(getFragmentManager(), "");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        // Drawn first from the intent extra, so the title, button and header appear before
        // loadDetail returns.
        detail = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        viewUtils.setText(R.id.NavBar_Title, MapUtils.getString(detail, "title"));
        refreshJoinButton();
        adapter = new UniversalListParams();
        adapter.setTag(CLASS_NAME);
        adapter.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        adapter.setRefreshEnabled(true);
        adapter.setLoadMoreEnabled(false);
        adapter.setPageKey("page");
        adapter.setListKeys(new CharSequence[]{"challengeList"});
        adapter.setParams(ApiClient.getInstance().createChallengeParams(MapUtils.getString(detail, "challenge_id")));
        adapter.setUrl("https://api.trainapp.example/trainapp/challenge/attenderList");
        adapter.setCacheEnabled(false);
        // List results are also passed to a ChallengeListLoadListener built with this activity.
        adapter.setOnResultListener(new ChallengeListLoadListener(this));
        listView.setup(adapter, new ChallengeOpponentAdapter(this), true);
        // false keeps the list from being reloaded on this first fetch.
        loadDetail(false);
    }

    /**
     * Fetches fresh detail for the current challenge_id. On success it replaces detail, reloads
     * the participant list when refresh is true, and redraws the button and header. The loading
     * indicator closes on both outcomes, and on failure the old detail stays.
     */
    public void loadDetail(boolean refresh) {
        showLoding();
        ApiClient.getInstance().getChallengeDetail("challengeDetail", MapUtils.getString(detail, "challenge_id"), apiResult -> {
            ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    detail = (HashMap<String, Object>) MapUtils.getMap(apiResult.getResultMap(), "data");
                    if (refresh) {
                        listView.reload();
                    }
                    refreshJoinButton();
                } else {
                    ToastUtils.showToast(ProjectContext.appContext, resultCode.getMessage());
                }
            });
        });
    }

    /**
     * The label and disabled state are set at once, but the later loadDetail redraws the label
     * from the server status through refreshJoinButton. For example, status "1" with isattend "1"
     * turns the label into 已参与.
     */
    public void markJoined() {
        joined = true;
        viewUtils.setEnabled(R.id.joinTv, false);
        viewUtils.setText(R.id.joinTv, "已参加");
        loadDetail(true);
    }

    public void joinChallenge(int type) {
        showLoding();
        // The type is sent as a string; challenge_type and challenge_id from detail pick the
        // challenge.
        ApiClient.getInstance().attendChallenge("vv", MapUtils.getString(detail, "challenge_type"), MapUtils.getString(detail, "challenge_id"), type + "", apiResult -> {
            ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    if ("1".equals(MapUtils.getString(detail, "challenge_type"))) {
                        // In a paid challenge, type 0 counts as joined right away. Any other type
                        // is passed with this response to PayManager, and only a successful
                        // payment marks the user joined.
                        if (type == 0) {
                            markJoined();
                        } else {
                            PayManager.getInstance().payByResult(this, PayManager.getInstance().getPayType(type), apiResult, pResultCode -> {
                                if (pResultCode == ResultCode.SUCCESS) {
                                    markJoined();
                                } else {
                                    ToastUtils.showResult(pResultCode);
                                }
                            });
                        }
                    } else {
                        markJoined();
                    }
                } else {
                    ToastUtils.showToast(ProjectContext.appContext, resultCode.getMessage());
                }
            });
        });
    }

    /**
     * Maps status to the label: "0" is cancelled, "1" and "2" depend on isattend, and "3" is
     * ended. Any other status leaves the label as it was, but heartView gets detail in every case.
     */
    public void refreshJoinButton() {
        if ("0".equals(MapUtils.getString(detail, "status"))) {
            viewUtils.setText(R.id.joinTv, "已取消");
        } else if ("1".equals(MapUtils.getString(detail, "status"))) {
            if ("1".equals(MapUtils.getString(detail, "isattend"))) {
                viewUtils.setText(R.id.joinTv, "已参与");
            } else {
                viewUtils.setText(R.id.joinTv, "参与挑战，瓜分总奖金");
            }
        } else if ("3".equals(MapUtils.getString(detail, "status"))) {
            viewUtils.setText(R.id.joinTv, "已结束");
        } else if ("2".equals(MapUtils.getString(detail, "status"))) {
            if ("1".equals(MapUtils.getString(detail, "isattend"))) {
                viewUtils.setText(R.id.joinTv, "已参与");
            } else {
                viewUtils.setText(R.id.joinTv, "进行中");
            }
        }
        heartView.setData(detail);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only after a successful join on this screen; otherwise the caller gets
        // RESULT_CANCELED.
        if (joined) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
