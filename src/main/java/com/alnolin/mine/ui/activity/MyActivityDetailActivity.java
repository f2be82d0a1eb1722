/*
 * Shows one activity the user published, using the id passed as the "intent_int" string extra.
 * initData requests the details once and fills the views from the result map. The status field
 * picks the label, its background, and whether the cancel button or the sign-up count row is
 * shown. Cancelling sends a request and, on success, returns RESULT_OK and finishes. Tapping the
 * sign-up avatars or the arrow opens the sign-up list screen, passing the id and the joined-count
 * text.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import app.text.TextBuilder;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.StackImageView;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;

public class MyActivityDetailActivity extends BaseActivity {
    protected CommonNavBar navBar;
    private StackImageView stackImage;
    /**
     * Set only when the details load successfully, so it is null if the sign-up list is opened
     * before that.
     */
    private String joinedCountText;
    /**
     * Read as hundredths: 2500 shows as "25.0", and 0 or less shows as free.
     */
    private int price;
    private String activityId;

    @Override
    protected void initData() {
        // Read as a String even though the key says int; the same value is sent with the cancel
        // request and passed on to the sign-up list.
        activityId = getIntent().getStringExtra("intent_int");
        // navBar is assigned in initView, so this line needs initView to have run first.
        navBar.setTitle("发布活动详情");
        stackImage = viewUtils.getView(R.id.stackIv);
        ApiClient.getInstance().getActivityDetail("activityDetail", activityId, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                ImageLoader.loadDefaultImage(this, MapUtils.getString(result.getResultMap(), "cover_pic"), viewUtils.getView(R.id.frontIv));
                // Shows the sign-up window as "begin 至 end".
                viewUtils.setText(R.id.applyTiemTv, MapUtils.getString(result.getResultMap(), "signup_begin") + " 至 " + MapUtils.getString(result.getResultMap(), "signup_end"));
                TextBuilder.setTextFromField(result, "activity_time", viewUtils, R.id.timeTv);
                TextBuilder.setTextFromField(result, "location", viewUtils, R.id.distanceTv);
                viewUtils.setText(R.id.numTv, MapUtils.getString(result.getResultMap(), "signup_num") + "人");
                // activity_type "1" shows offline activity; any other value shows offline course.
                viewUtils.setText(R.id.typeTv, TextBuilder.isResultEqual(result, "activity_type", "1") ? "线下活动" : "线下课程");
                viewUtils.setText(R.id.titleTv, MapUtils.getString(result.getResultMap(), "title"));
                joinedCountText = MapUtils.getString(result.getResultMap(), "signup_num") + "人已参加";
                viewUtils.setText(R.id.phoneTV, MapUtils.getString(result.getResultMap(), "contact_tel"));
                if (!TextUtils.isEmpty(MapUtils.getString(result.getResultMap(), "profile"))) {
                    String profile = MapUtils.getString(result.getResultMap(), "profile");
                    // Strips div tags only when both the opening and closing tag are present, e.g.
                    // "<div>a</div>" becomes "a", before rendering the HTML.
                    String htmlStr = profile.contains("<div>") && profile.contains("</div>") ? profile.replace("<div>", "").replace("</div>", "") : profile;
                    viewUtils.setText(R.id.introTv, Html.fromHtml(htmlStr));
                }
                // Same HTML handling as profile. If the field is empty, the view keeps its layout
                // text.
                if (!TextBuilder.isEmptyValue(result, "description")) {
                    String description = MapUtils.getString(result.getResultMap(), "description");
                    String htmlStr = description.contains("<div>") && description.contains("</div>") ? description.replace("<div>", "").replace("</div>", "") : description;
                    viewUtils.setText(R.id.detailTv, Html.fromHtml(htmlStr));
                }
                price = NumberUtils.parseInt(MapUtils.getString(result.getResultMap(), "signup_price"));
                viewUtils.setText(R.id.courseTv, price <= 0 ? "免费" : price / 100f + "");
                // Status -1 means review failed, 0 cancelled, 1 under review (the only case that
                // shows the cancel button), 2 or 3 in progress, and 4 ended. Only 2, 3 and 4 show
                // the sign-up count row, and any other value leaves the label unchanged.
                if ("-1".equals(MapUtils.getString(result.getResultMap(), "status"))) {
                    viewUtils.setText(R.id.stateTv, "活动审核失败");
                    viewUtils.setBackgroundRes(R.id.stateTv, R.drawable.shape_my_activity_state_bg1);
                } else if (TextBuilder.isResultEqual(result, "status", "0")) {
                    viewUtils.setText(R.id.stateTv, "活动已取消");
                    viewUtils.setBackgroundRes(R.id.stateTv, R.drawable.shape_my_activity_state_bg1);
                } else if (TextBuilder.isResultEqual(result, "status", "1")) {
                    viewUtils.setText(R.id.stateTv, "活动审核中");
                    viewUtils.setVisible(R.id.cancleTv, true);
                    viewUtils.setBackgroundRes(R.id.stateTv, R.drawable.shape_my_activity_state_bg);
                } else if (TextBuilder.isResultEqual(result, "status", "2") || TextBuilder.isResultEqual(result, "status", "3")) {
                    viewUtils.setText(R.id.stateTv, "活动进行中");
                    viewUtils.setVisible(R.id.numLayout, true);
                    viewUtils.setBackgroundRes(R.id.stateTv, R.drawable.shape_my_activity_state_bg2);
                } else if (TextBuilder.isResultEqual(result, "status", "4")) {
                    viewUtils.setText(R.id.stateTv, "活动已结束");
                    viewUtils.setBackgroundRes(R.id.stateTv, R.drawable.shape_my_activity_state_bg);
                    viewUtils.setVisible(R.id.numLayout, true);
                }

                // The raw sign-up list goes straight to the stacked avatar view; a failed load
                // clears it with null.
                ArrayList signupPeoples = MapUtils.getList(result.getResultMap(), "signupPeoples");
                stackImage.setData(signupPeoples);
            } else {
                stackImage.setData(null);
                ToastUtils.showError(resultCode);
            }
        }));
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_my_activity_detail;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancleTv) {
            showLoding();
            ApiClient.getInstance().cancelActivity("activityDetail", activityId, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    // The caller gets RESULT_OK only when the cancel succeeded; a failure keeps
                    // the screen open with an error toast.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showError(resultCode);
                }
            }));
        } else if (view.getId() == R.id.stackIv || view.getId() == R.id.goIv) {
            try {
                // The target class is looked up by name at runtime, so this module needs no
                // compile-time reference to it. If it is not found, the stack trace is printed and
                // nothing opens.
                Intent intent = new Intent(this, Class.forName("com.alnolin.live.activity.SignupPeoplesActivity"));
                intent.putExtra("intent_int", activityId);
                intent.putExtra("intent_string", joinedCountText);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
