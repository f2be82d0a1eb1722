/*
 * Collects the real name and SMS code needed to bind the authorized WeChat account for
 * withdrawals. It shows the account from the ThirdLoginBean in the intent and the phone number
 * kept by LoginManager. It sends a code to that number on request and submits the code, name,
 * token and open id. On success it opens the bind-success screen with the server's result map. A
 * 60-second countdown on the send button runs on a handler; onStop pauses it, onStart resumes it,
 * and the button's enabled state marks whether it is running.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.bean.ThirdLoginBean;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * 绑定微信填写信息
 */
public class WithdrawBandInfoActivity extends BaseActivity {
    private CommonNavBar navBar;
    private TextView sendButton;

    /**
     * The intent must carry this bean, because initData reads its fields with no null check.
     */
    private ThirdLoginBean bindInfo;
    private String phone;
    /**
     * Seconds left on the send button. It counts down from 60 and is set back to 60 once it drops
     * below zero.
     */
    private int countdown = 60;
    /**
     * Created on the activity's thread, so countdownTask runs there and can update the button.
     */
    private Handler handler = new Handler();

    @Override
    protected int setContentById() {
        return R.layout.activity_withdraw_band_info;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.NavBar);
        navBar.setTitle("填写信息");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        sendButton = (TextView) viewUtils.findView(R.id.sendTv);
    }

    @Override
    protected void initData() {
        bindInfo = (ThirdLoginBean) getIntent().getSerializableExtra("intent_bean");
        ImageLoader.loadHeadImage(this, bindInfo.imagePath, (ImageView) viewUtils.findView(R.id.headIcon));
        viewUtils.setText(R.id.nickTv, bindInfo.nickName);
        phone = LoginManager.getInstance().getPref("phone");
        viewUtils.setText(R.id.hintTv, new StringBuilder("验证码将通过短信发送至 ").append(phone).toString());
    }

    /**
     * Each run removes one second and reschedules itself. Starting from 60, the button shows 59s
     * down to 0s over 60 runs, the first immediate. On the 61st run the value reaches -1, so the
     * button re-enables with the retry text and the count resets to 60.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown < 0) {
                countdown = 60;
                sendButton.setText("重新发送");
                sendButton.setEnabled(true);
                sendButton.setTextColor(Color.parseColor("#4A90E2"));
                handler.removeCallbacks(countdownTask);
            } else {
                sendButton.setText(countdown + "s");
                sendButton.setTextColor(Color.parseColor("#D1D1D1"));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Pending ticks are removed before finishing, so the task does not keep running after the
        // screen closes.
        handler.removeCallbacks(countdownTask);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A disabled button means a countdown was running when the screen stopped, so it goes on.
        if (!sendButton.isEnabled()) {
            // Any pending tick is removed first, so resuming never leaves two ticks queued.
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ticks stop while the screen is hidden. countdown keeps its value, and onStart continues
        // from it.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendTv) {
            // Disabling the button first blocks repeat taps and marks the countdown as running for
            // onStart.
            sendButton.setEnabled(false);
            // post runs the first tick at once, so the button shows 59s right away on a fresh
            // start.
            handler.post(countdownTask);
            ApiClient.getInstance().getPhoneCode("getPhoneCode", phone, apiResult ->
                    ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                        if (resultCode == ResultCode.SUCCESS) {
                            viewUtils.setText(R.id.hintTv, new StringBuilder("验证码已通过短信发送至 ").append(phone).toString());
                            ToastUtils.show(ProjectContext.appContext, "验证码已发送");
                        } else {
                            // On failure the countdown stops and the button re-enables with the
                            // retry text. countdown keeps whatever value it had reached.
                            handler.removeCallbacks(countdownTask);
                            sendButton.setText("重新发送");
                            sendButton.setEnabled(true);
                            sendButton.setTextColor(Color.parseColor("#4A90E2"));
                            ToastUtils.show(resultCode);
                        }
                    }));
        } else if (v.getId() == R.id.nextTv) {
            // Both fields must be non-empty. The name is checked first, so an empty form reports
            // the missing name.
            if (TextUtils.isEmpty(viewUtils.getText(R.id.nameTv).toString())) {
                ToastUtils.show(ProjectContext.appContext, "请输入微信认证的真实姓名");
                return;
            }
            if (TextUtils.isEmpty(viewUtils.getText(R.id.verifyTv).toString())) {
                ToastUtils.show(ProjectContext.appContext, "请输入验证码");
                return;
            }
            // The typed code and name are sent with the token and open id obtained during
            // authorization.
            ApiClient.getInstance().wechatBind("wechatBind",
                    viewUtils.getText(R.id.verifyTv).toString(), viewUtils.getText(R.id.nameTv).toString(),
                    bindInfo.token, bindInfo.openId, apiResult ->
                            ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                                if (resultCode == ResultCode.SUCCESS) {
                                    // The server's result map is passed on as the intent_bean
                                    // extra.
                                    startActivity(new Intent(this, WithdrawBindSuccActivity.class)
                                            .putExtra("intent_bean", apiResult.getResultMap()));
                                    finish();
                                } else {
                                    ToastUtils.show(resultCode);
                                }
                            }));
        }
    }
}
