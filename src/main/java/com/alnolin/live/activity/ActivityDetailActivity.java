/*
 * Shows one activity's detail page and lets the user sign up for it. initData reads the activity
 * id and name from the launching Intent, fetches the detail map and fills the views. Along the way
 * it stores the sign-up price and the joined-count text in fields that onClick reads later.
 * Tapping the join button either opens a PayDialog when there is a price above zero, or signs up
 * directly. signup sends the request, runs payment for a chosen pay type, and after the user
 * confirms it relaunches this screen with the same extras.
 */
package com.alnolin.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.dialog.PayDialog;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.StackImageView;
import com.alnolin.live.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseActivity {

    protected CommonNavBar navBar;
    /**
     * Name and id come from the Intent extras "intent_string" and "intent_int", both as strings,
     * and are passed on unchanged when this screen relaunches itself.
     */
    private String name, id;
    /**
     * Sign-up price as the server sends it, in hundredths, so 1990 is shown as ¥19.9; zero or less
     * means sign-up goes through without a PayDialog.
     */
    private int money;
    private StackImageView signupPeoplesView;
    /**
     * Built when the detail loads, e.g. "12人已参加", and passed to SignupPeoplesActivity as its
     * title; null until the detail has loaded.
     */
    private String signupCountText;

    @Override
    protected int setContentById() {
        return R.layout.activity_activity_detail;
    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
    }

    @Override
    protected void initData() {
        name = getIntent().getStringExtra("intent_string");
        id = getIntent().getStringExtra("intent_int");
        navBar.setTitle(name);


        signupPeoplesView = (StackImageView) viewUtils.getView(R.id.stackIv);

        // Both this fetch and the later sign-up use the task id "activityDetail"; handleResult
        // turns the raw result into a ResultCode before the branches below run.
        ApiClient.getInstance().getActivityDetail("activityDetail", id, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                ImageLoader.loadDefaultImage(ActivityDetailActivity.this, MapUtils.getString(result.getResultMap(), "cover_pic"), (ImageView) viewUtils.getView(R.id.frontIv));
                viewUtils.setText(R.id.applyTiemTv, MapUtils.getString(result.getResultMap(), "signup_begin")
                        + " 至 "
                        + MapUtils.getString(result.getResultMap(), "signup_end"));
                viewUtils.setText(R.id.timeTv, MapUtils.getString(result.getResultMap(), "activity_time"));
                viewUtils.setText(R.id.distanceTv, MapUtils.getString(result.getResultMap(), "location"));
                viewUtils.setText(R.id.numTv, MapUtils.getString(result.getResultMap(), "signup_num") + "人");
                signupCountText = MapUtils.getString(result.getResultMap(), "signup_num") + "人已参加";
                viewUtils.setVisible(R.id.phoneLayout, true);
                // An empty contact number is replaced by a prompt saying it can be seen after
                // signing up.
                if (TextUtils.isEmpty(MapUtils.getString(result.getResultMap(), "contact_tel"))) {
                    viewUtils.setText(R.id.phoneTV, "报名后可查看");
                } else {
                    viewUtils.setText(R.id.phoneTV, MapUtils.getString(result.getResultMap(), "contact_tel"));
                }

                if (!TextUtils.isEmpty(MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "profile"))) {
                    String str = MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "profile");
                    // Div tags are stripped only when both the opening and the closing tag appear,
                    // and replace removes every occurrence; Html.fromHtml renders the remaining
                    // markup. An empty profile leaves the text view as inflated.
                    if(str.contains("<div>") && str.contains("</div>")){
                        str = str.replace("<div>","").replace("</div>","");
                    }
                    viewUtils.setText(R.id.introTv, Html.fromHtml(str));
                }

                if (!TextUtils.isEmpty(MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "description"))) {
                    String str = MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "description");
                    if(str.contains("<div>") && str.contains("</div>")){
                        str = str.replace("<div>","").replace("</div>","");
                    }
                    viewUtils.setText(R.id.detailTv, Html.fromHtml(str));
                }

                money = NumberUtils.toInt(MapUtils.getString(result.getResultMap(), "signup_price"));
                Log.i("Debug-I", "status  " + MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "status") + "  " + MapUtils.getString(result.getResultMap(), "issignup"));
                // The join button appears only when activity.status is "2" and issignup is
                // anything other than "1"; in every other case it is hidden, so a user who has
                // already joined gets no join button here.
                if ("2".equals(MapUtils.getString(MapUtils.getMap(result.getResultMap(), "activity"), "status")) && !"1".equals(MapUtils.getString(result.getResultMap(), "issignup"))) {
                    viewUtils.setVisible(R.id.joinTv, true);
                    // With a price of 0 or less the button keeps its layout text; for 1990, 1990 /
                    // 100.0F gives 19.9, so the label reads "加入学习 ¥19.9".
                    if (money > 0) {
                        viewUtils.setText(R.id.joinTv, "加入学习 ¥" + money / 100.0F);
                    }
                } else {
                    viewUtils.setVisible(R.id.joinTv, false);
                }



                ArrayList signupPeoples = MapUtils.getList(result.getResultMap(), "signupPeoples");
                signupPeoplesView.setData(signupPeoples);

                // activity_type "2" swaps the section headings to course wording; other types keep
                // the layout's labels.
                if ("2".equals(MapUtils.getString(result.getResultMap(), "activity_type"))) {
                    viewUtils.setText(R.id.activityNameTV, "课程地点");
                    viewUtils.setText(R.id.introNameTv, "课程简介");
                    viewUtils.setText(R.id.detailNameTv, "课程详情");
                }
            } else {
                // On failure the avatar stack is cleared and the error code is shown as a toast.
                signupPeoplesView.setData(null);
                ToastUtils.show(resultCode);

            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.joinTv) {
            // A paid activity collects a pay type through a non-cancelable PayDialog whose
            // listener calls signup with that type and ignores the amount; a free one signs up at
            // once with type -1.
            if (money > 0) {
                PayDialog dialog = new PayDialog();
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putInt("money", money);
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
            Intent intent = new Intent(ActivityDetailActivity.this, SignupPeoplesActivity.class);
            intent.putExtra("intent_int", id);
            intent.putExtra("intent_string", signupCountText);
            startActivity(intent);
        }
    }

    /**
     * type is sent as a string, e.g. -1 becomes "-1". After a successful request, a negative type
     * or 0 shows the course dialog at once. A positive type hands the same result to PayManager
     * with the matching pay type, and the dialog appears only if payment succeeds. The dialog's
     * left button closes this screen and starts a fresh one with the same id and name, so the
     * detail is fetched again.
     */
    public void signup(int type) {

        ApiClient.getInstance().activitySignup("activityDetail", id, type + "", result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                if (type < 0) {
                    DialogHelper.getInstance().showCourseDialog(ActivityDetailActivity.this, action -> {
                        if (action == DialogHelper.ButtonAction.LEFT) {
                            finish();
                            Intent intent = new Intent(ActivityDetailActivity.this, ActivityDetailActivity.class);
                            intent.putExtra("intent_int", id);
                            intent.putExtra("intent_string", name);
                            startActivity(intent);
                        }
                    });
                } else if (type == 0) {
                    DialogHelper.getInstance().showCourseDialog(ActivityDetailActivity.this, action -> {
                        if (action == DialogHelper.ButtonAction.LEFT) {
                            finish();
                            Intent intent = new Intent(ActivityDetailActivity.this, ActivityDetailActivity.class);
                            intent.putExtra("intent_int", id);
                            intent.putExtra("intent_string", name);
                            startActivity(intent);
                        }
                    });
                } else {
                    PayManager.getInstance().payByResult(ActivityDetailActivity.this, PayManager.getInstance().getPayType(type), result, code -> {
                        if (code == ResultCode.SUCCESS) {
                            DialogHelper.getInstance().showCourseDialog(ActivityDetailActivity.this, action -> {
                                if (action == DialogHelper.ButtonAction.LEFT) {
                                    finish();
                                    Intent intent = new Intent(ActivityDetailActivity.this, ActivityDetailActivity.class);
                                    intent.putExtra("intent_int", id);
                                    intent.putExtra("intent_string", name);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // A failed payment shows its code as a toast and leaves the screen
                            // open.
                            ToastUtils.show(code);
                        }
                    });
                }
            } else {
                ToastUtils.show(resultCode);
            }
        }));
    }
}
