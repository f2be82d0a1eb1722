/*
 * Shows one challenge, passed in as a map through the "intent_bean" extra, and lets the user join
 * it. initData fills the views and sets the join button from "status" and "isattend". Tapping the
 * button opens a payment-method dialog for cash challenges (challenge_type "1") or a reward dialog
 * for other types, and both dialogs lead to requestJoin. requestJoin calls the attend API and,
 * when a non-zero pay type was chosen, runs the payment before markJoined sets the joined flag.
 * That flag makes both back paths return RESULT_OK, and scrolling fades in the header background
 * through onScrolledDistance.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.text.TextBuilder;
import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.dialog.PayCentreDialog;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.train.R;
import com.alnolin.train.tvdevice.RewardDialogFragment;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.ResultCallback;

import java.util.HashMap;

public class ChallengeDetailActivity extends BaseActivity implements SlideDistanceScrollView.OnScrollDistanceListener {


    /**
     * Challenge fields from the intent. initData reads them, and so does every click and request
     * later, so the map must be set before the join button can act.
     */
    private HashMap<String, Object> detailData;
    /**
     * Only markJoined sets this. Both back paths check it to decide whether to report RESULT_OK.
     */
    private boolean joined;

    @Override protected int setContentById() {
        return R.layout.activity_challenge_detail;
    }

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // ORs the translucent-status flag into the existing flags, so the other window flags are
        // kept.
        localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
    }

    @Override protected void initView() {

        backgroundView = viewUtils.getView(R.id.bgView);

        navBarView = viewUtils.getView(R.id.barView);
        // The nav bar is made tall enough to cover its own 50dp plus the status bar, since a
        // translucent status bar lets the layout start at the top of the screen.
        int barHeight = (int) getResources().getDimension(R.dimen.dp_50);
        int statusHeight = CommonUtils.getStatusBarHeight(this);
        int allHeight = barHeight + statusHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, allHeight);
        navBarView.setLayoutParams(params);

        scrollView = (SlideDistanceScrollView) viewUtils.getView(R.id.scrollView);
        // This activity receives the scroll distance through onScrolledDistance.
        scrollView.setOnScrollListener(this);

    }

    @Override protected void initData() {
        // Cast from the serializable extra. MapUtils then reads each field as a string.
        detailData = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        viewUtils.setText(R.id.NavBar_Title, MapUtils.getString(detailData, "title"));
        // Type "1" is a cash challenge whose amounts are in hundredths. Other types use credit
        // values, which are shown as received.
        if ("1".equals(MapUtils.getString(detailData, "challenge_type"))) {
            viewUtils.setText(R.id.typeName, "当前奖金池");
            // The amount string is parsed to an int and divided by 100, e.g. "1250" becomes 12.5
            // before formatDecimal formats it.
            viewUtils.setText(R.id.typeNum, NumberUtils.formatDecimal(NumberUtils.toInt(MapUtils.getString(detailData, "total_amount")) / 100F));
            viewUtils.setText(R.id.momeyTv, TextBuilder.newBuilder("挑战契约金：").append(NumberUtils.formatDecimal(NumberUtils.toInt(MapUtils.getString(detailData, "challenge_amount")) / 100F)).toString());//契约金
        } else {
            viewUtils.setText(R.id.typeName, "当前积分池");
            viewUtils.setText(R.id.typeNum, MapUtils.getString(detailData, "total_credit"));
            viewUtils.setText(R.id.momeyTv, MapUtils.getString(detailData, "challenge_credit"));//积分
        }
        viewUtils.setText(R.id.timeTv, TextBuilder.newBuilder("挑战时间：").append(MapUtils.getString(detailData, "begin_time")).append(" 至 ").append(MapUtils.getString(detailData, "end_time")).toString());
        viewUtils.setText(R.id.numTv, TextBuilder.newBuilder("参与人数").append(MapUtils.getString(detailData, "total_attender")).toString());
        viewUtils.setText(R.id.descriptionTv, Html.fromHtml(MapUtils.getString(detailData, "description")));
        // Status "0", "2" and "3" hide the join button. Status "1" shows it, or labels it as
        // already joined and disables it when isattend is "1". Any other status leaves the button
        // as the layout defines it.
        if ("0".equals(MapUtils.getString(detailData, "status"))) {
            viewUtils.setVisible(R.id.joinTv, false);
        } else if ("1".equals(MapUtils.getString(detailData, "status"))) {
            if ("1".equals(MapUtils.getString(detailData, "isattend"))) {
                viewUtils.setText(R.id.joinTv, "已参与");
                viewUtils.setEnabled(R.id.joinTv, false);
            } else {
                viewUtils.setVisible(R.id.joinTv, true);
            }
        } else if ("3".equals(MapUtils.getString(detailData, "status"))) {
            viewUtils.setVisible(R.id.joinTv, false);
        } else if ("2".equals(MapUtils.getString(detailData, "status"))) {
            viewUtils.setVisible(R.id.joinTv, false);
        }
    }

    private View navBarView;

    private View backgroundView;

    private SlideDistanceScrollView scrollView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK only after a successful join, the same as the back button in onClick.
        if (joined) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            if (joined) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        } else if (i == R.id.joinTv) {
            // Cash challenges pick a pay type in PayCentreDialog and pass it to requestJoin.
            // Credit challenges confirm in RewardDialogFragment and always call requestJoin(0),
            // which skips payment.
            if ("1".equals(MapUtils.getString(detailData, "challenge_type"))) {
                //座位支付方式选择dialog
                PayCentreDialog mDialog = new PayCentreDialog();
                Bundle bundle1 = new Bundle();
                bundle1.putString("name", MapUtils.getString(detailData, "title"));
                // Uses the same hundredths conversion as initData, so the dialog shows the same
                // amount as the page.
                bundle1.putString("money", NumberUtils.formatDecimal(NumberUtils.toInt(MapUtils.getString(detailData, "challenge_amount")) / 100F));
                mDialog.setArguments(bundle1);
                mDialog.setListener(new PayCentreDialog.OnPayTypeListener() {
                    @Override
                    public void onClick(int payType) {
                        requestJoin(payType);

                    }
                });
                // Not cancelable, so the dialog closes only through its own buttons.
                mDialog.setCancelable(false);
                if (mDialog.isAdded()) {
                    mDialog.dismiss();
                } else {
                    mDialog.show(getFragmentManager(), "");
                }
            } else {
                RewardDialogFragment rewardDialogFragment = new RewardDialogFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("name", MapUtils.getString(detailData, "title"));
                bundle1.putString("money", MapUtils.getString(detailData, "challenge_credit"));
                rewardDialogFragment.setArguments(bundle1);
                rewardDialogFragment.setRewardListener(new RewardDialogFragment.RewardListener() {
                    @Override public void onReward() {
                        requestJoin(0);
                    }
                });
                rewardDialogFragment.setCancelable(false);
                if (rewardDialogFragment.isAdded()) {
                    rewardDialogFragment.dismiss();
                } else {
                    rewardDialogFragment.show(getFragmentManager(), "");
                }
            }

        } else if (i == R.id.closePlan) {
            // Opens the rules page in the in-app browser and passes the page title as the
            // "intent_int" extra.
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", "http://wx.fitness.example/challengerules.html")
                    .putExtra("intent_int", "挑战规则"));
        }
    }

    /**
     * Sends the challenge type, challenge id and pay type to the attend API, with a loading
     * indicator that closes once handleResult reports a code. On success, a cash challenge with a
     * non-zero pay type still goes through payByResult, which uses the server result to pay by the
     * chosen method and marks the join only if payment also succeeds. Pay type 0, or a credit
     * challenge, counts as joined as soon as the API succeeds, and a failure shows the result
     * message in a toast.
     */
    public void requestJoin(int payType) {
        showLoding();
        ApiClient.getInstance().attendChallenge("vv", MapUtils.getString(detailData, "challenge_type"), MapUtils.getString(detailData, "challenge_id"), TextBuilder.join(payType, ""), new RequestCallback() {
            @Override public void onResult(final ApiResult result) {
                ApiClient.getInstance().handleResult(result, new ResultCallback() {
                    @Override public void onResult(ResultCode resultCode) {
                        closeLoding();
                        if (resultCode == ResultCode.SUCCESS) {
                            if ("1".equals(MapUtils.getString(detailData, "challenge_type"))) {
                                if (payType == 0) {
                                    markJoined();
                                } else {
                                    PayManager.getInstance().payByResult(ChallengeDetailActivity.this, PayManager.getInstance().getPayType(payType), result,
                                            new ResultCallback() {
                                                @Override public void onResult(ResultCode resultCode) {
                                                    if (resultCode == ResultCode.SUCCESS) {
                                                        markJoined();
                                                    } else {
                                                        ToastUtils.showResult(resultCode);
                                                    }
                                                }
                                            });
                                }
                            } else {
                                markJoined();
                            }
                        } else {
                            ToastUtils.show(ProjectContext.appContext, resultCode.getMessage());
                        }
                    }
                });

            }
        });
    }

    /**
     * Records the join for the back paths and disables the button so the same challenge can't be
     * joined again from this page.
     */
    public void markJoined() {
        joined = true;
        viewUtils.setEnabled(R.id.joinTv, false);
        viewUtils.setText(R.id.joinTv, "已参加");
    }

    /**
     * Fades the header background in as l grows from 0 to 230dp in pixels: alpha = 1 - (1 -
     * l/distance), which is l/distance. For example, with distance 460px and l 115 the alpha is
     * 0.25. Past the distance, the background takes the status-bar colour at full alpha.
     */
    @Override public void onScrolledDistance(int l, int t) {

        int distance = CommonUtils.dpToPxStatic(230);
        if (l > distance) {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            backgroundView.setAlpha(1);
        } else if (l <= distance) {
            float scale = (float) l / distance;
            float alpha = (1 - scale * 1);//0-1
            backgroundView.setAlpha(1 - alpha);
        } else if (l == 0) {
            backgroundView.setAlpha(0);
        }
    }
}
