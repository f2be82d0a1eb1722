/*
 * The phone field and SMS code come from the screen, and the third-party credentials come from the
 * intent_bean extra. Tapping checkcodeTv requests a code and, on success, starts a 60-second
 * countdown on the handler. Tapping bindingTv sends everything to loginSocial. A successful login
 * saves the user data. For a binding request it then just shows a toast and closes; otherwise it
 * saves the userSig with this activity as the callback, and onResult opens the main screen. onStop
 * pauses the countdown and onStart resumes it.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.CommonUtils;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.bean.ThirdLoginBean;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.mine.R;
import com.alnolin.tlive.im.util.TimUtils;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * Binds a phone number to a third-party login using an SMS code. This activity is also the
 * ResultCallback passed to saveUserSig.
 */
public class BindingActivity extends BaseActivity implements ResultCallback {

    /**
     * Passed as the task id of the code request.
     */
    private static final String TAG = BindingActivity.class.getName();
    private String phone;
    private String validationCode;
    private TextView checkCodeView;
    private EditText phoneEdit;
    private ThirdLoginBean thirdLoginInfo;

    @Override
    protected int setContentById() {
        return R.layout.activity_binding;
    }

    @Override
    protected void initView() {
        checkCodeView = (TextView) viewUtils.getView(R.id.checkcodeTv);
        phoneEdit = (EditText) viewUtils.getView(R.id.phoneEt);
    }

    @Override
    protected void initData() {
        // Its platName, token, openId and isBinding fields are all read when binding, so this
        // extra must be present before bindingTv is tapped.
        thirdLoginInfo = (ThirdLoginBean) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.checkcodeTv) {

            phone = viewUtils.getText(R.id.phoneEt).toString();

            if (CommonUtils.checkPhone(phone)) {

                showLoding();

                ApiClient.getInstance().getPhoneCode(TAG, phone, result -> {
                    ApiClient.getInstance().checkResult(result, resultCode -> {

                        // The server message is shown on both success and failure. dismissDialog
                        // then closes the loading dialog opened before the request.
                        final String msg = resultCode.getMessage();
                        ToastUtils.show(ProjectContext.appContext, msg);
                        DialogHelper.getInstance().dismissDialog();

                        if (resultCode == ResultCode.SUCCESS) {
                            // Success starts the countdown. Failure re-enables the button that was
                            // disabled right after the request was sent.
                            handler.post(countdownRunnable);
                        } else {
                            checkCodeView.setEnabled(true);
                        }
                    });
                });

                // Turning focusability off clears focus from the phone field. Turning it back on
                // lets the field be edited again.
                phoneEdit.setFocusable(false);
                phoneEdit.setFocusableInTouchMode(false);
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                // This runs as soon as the request is issued, before any reply, so the code cannot
                // be requested twice while waiting.
                checkCodeView.setEnabled(false);
            }

        } else if (id == R.id.bindingTv) {

            phone = viewUtils.getText(R.id.phoneEt).toString();

            validationCode = viewUtils.getText(R.id.validationEt).toString();

            // An empty code is rejected before the phone number is checked.
            if (TextUtils.isEmpty(validationCode)) {
                ToastUtils.showRes(R.string.register_one_text1);
                return;
            }

            if (CommonUtils.checkPhone(phone)) {

                showLoding();
                ApiClient.getInstance().loginSocial("ThridLogin",
                        thirdLoginInfo.platName,
                        thirdLoginInfo.token,
                        thirdLoginInfo.openId,
                        phone,
                        validationCode,
                        userData -> ApiClient.getInstance().checkResult(userData, resultCode -> {
                                    closeLoding();
                                    if (resultCode == ResultCode.SUCCESS) {
                                        LoginManager.getInstance().saveUserData(userData, "");

                                        // Binding an existing account stops here. Otherwise login
                                        // continues through saveUserSig, which reports back
                                        // through onResult.
                                        if (thirdLoginInfo.isBinding) {

                                            ToastUtils.showResult(resultCode);

                                            finish();

                                        } else {
                                            String userSig = MapUtils.getString(userData.getResultMap(), "userSig");
                                            LoginManager.getInstance().saveUserSig(userSig, BindingActivity.this);
                                        }

                                    } else {
                                        String msg = resultCode.getMessage();
                                        ToastUtils.show(ProjectContext.appContext, msg);
                                    }
                                }
                        ));
            }

        } else if (id == R.id.back) {

            // Removing the pending tick keeps it from firing after the screen is closed.
            handler.removeCallbacks(countdownRunnable);
            finish();
        }
    }

    private Handler handler = new Handler();
    /**
     * 60 means idle. Any lower value means a countdown is running, and onStart relies on that.
     */
    private int countdown = 60;
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            // The first post runs at once and takes 60 to 59, showing "59s". Each later tick runs
            // one second after the previous one. After "0s", the next tick reaches -1, resets the
            // count to 60, restores the label and re-enables the button.
            countdown--;

            if (countdown < 0) {
                countdown = 60;
                checkCodeView.setText("" + getString(R.string.register_one_text2));
                checkCodeView.setEnabled(true);

                handler.removeCallbacks(countdownRunnable);
            } else {
                checkCodeView.setText(countdown + "s");
                handler.postDelayed(this, 1000);
            }

        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // The pending tick is cancelled but countdown keeps its value, so onStart can resume from
        // it.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes a countdown that was in progress when the screen stopped.
        if (countdown < 60) {
            // Removing first leaves at most one tick pending, even if a tick was already queued.
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    @Override
    public void onResult(ResultCode resultCode) {

        if (resultCode == ResultCode.SUCCESS) {
            try {
                TimUtils.getInstance().navToHome(LoginManager.getInstance().getPref("USER_SING"), BaseContext.instance, 0);

                // MainActivity is loaded by name at runtime. If the class cannot be found, a toast
                // is shown and an exception is thrown.
                Class cls = Class.forName("com.cyrenex.app.ui.MainActivity");

                startActivity(new Intent(this, cls));
                finish();
            } catch (ClassNotFoundException e) {
                ToastUtils.show(ProjectContext.appContext, "登录失败");
                throw new NullPointerException("Can not find LoginActivity");
            }
        } else {
            String msg;
            // An empty server message falls back to the fixed login-failure text.
            if (NumberUtils.isEmpty((CharSequence) resultCode.getMessage())) {
                msg = "登录失败";
            } else {
                msg = resultCode.getMessage();
            }

            ToastUtils.show(ProjectContext.appContext, msg);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the countdown and finishes directly, without calling the superclass handler.
        handler.removeCallbacks(countdownRunnable);
        finish();
    }

}
