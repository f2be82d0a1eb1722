/*
 * Drives a phone-number form that either registers an account or resets a password, chosen by the
 * "intent_int" extra: 2 registers and any other value resets. Tapping the code button checks the
 * phone with the server, requests a verification code when the answer allows it, and then runs a
 * 60-second countdown on the button through a Runnable posted to a Handler. The submit button
 * reads the code and password and sends them with the phone number that the code step stored, so
 * the code step has to run first. The countdown is cancelled on back and stop, and resumed on
 * restart.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.os.Handler;
import app.util.CommonUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class RegisterActivity extends BaseActivity {

    /**
     * Passed as the request tag on every ApiClient call in this screen.
     */
    private static final String TAG = RegisterActivity.class.getName();
    private EditText phoneEdit;
    /**
     * Stays 2 when the extra is missing; 2 selects registerByPhone and any other value selects
     * resetPassword.
     */
    private int registerType = 2;
    private TextView checkCodeText;
    /**
     * Set only when the code button is tapped; the submit path reuses it instead of rereading the
     * phone field.
     */
    private String phoneNumber;
    private String validationCode;
    private String password;
    private String initialPhone;
    private CheckBox agreeCheckBox;
    private Handler handler = new Handler();
    /**
     * 60 means no countdown is running; onRestart treats any value below 60 as a countdown in
     * progress.
     */
    private int countdownSeconds = 60;
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick decrements before displaying, so from 60 the button shows 59s, then 58s
            // and so on down to 0s; the next tick reaches -1, resets to 60, restores the label and
            // re-enables the button.
            countdownSeconds--;
            if (countdownSeconds < 0) {
                countdownSeconds = 60;
                checkCodeText.setText("" + getString(R.string.register_one_text2));
                checkCodeText.setEnabled(true);
                handler.removeCallbacks(countdownRunnable);
            } else {
                checkCodeText.setText(countdownSeconds + "s");
                // Reposts itself every 1000 ms, so the chain stops only through the reset branch
                // or removeCallbacks.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int setContentById() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        // The title picks one of three strings: one for 2, one for 1 and one for any other value.
        registerType = getIntent().getIntExtra("intent_int", 2);
        viewUtils.setText(R.id.titleTv,
                registerType == 2 ? getString(R.string.register_one_text3) :
                        registerType == 1 ? getString(R.string.register_one_text4) :
                                getString(R.string.register_one_text5));
        // Optional phone number used to prefill the field.
        initialPhone = getIntent().getStringExtra("intent_string");
        if (!TextUtils.isEmpty(initialPhone))
            phoneEdit.setText(initialPhone);
    }

    @Override
    protected void initView() {
        // initData writes into phoneEdit, so it relies on the field being assigned here.
        checkCodeText = (TextView) viewUtils.getView(R.id.checkcodeTv);
        phoneEdit = (EditText) viewUtils.getView(R.id.phoneEt);
        agreeCheckBox = (CheckBox) viewUtils.getView(R.id.check_pr);
        //用户协议
        findViewById(R.id.dealTv).setOnClickListener(v -> {
            // The page address goes in "intent_string" and the page title, a string, goes in
            // "intent_int".
            startActivity(new Intent(RegisterActivity.this, BrowserActivity.class)
                    .putExtra("intent_string", "http://wx.sample-app.example/useragreement.html")
                    .putExtra("intent_int", "用户协议"));
        });
        //隐私政策
        findViewById(R.id.privacyTv).setOnClickListener(v -> {
            startActivity(new Intent(RegisterActivity.this, BrowserActivity.class)
                    .putExtra("intent_string", "http://wx.sample-app.example/privacyagreement.html")
                    .putExtra("intent_int", "隐私政策"));
        });
    }

    @Override
    public void onBackPressed() {
        // Cancels pending ticks before closing so the Runnable no longer updates this screen's
        // views.
        handler.removeCallbacks(countdownRunnable);
        RegisterActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.checkcodeTv) {
            //验证手机号
            phoneNumber = viewUtils.getText(R.id.phoneEt).toString();
            // An invalid number returns before the loading dialog appears and before the button is
            // disabled.
            if (!CommonUtils.checkPhone(phoneNumber))
                return;

            // Every branch of the callbacks below hides this dialog again.
            DialogHelper.getInstance().showLoading(RegisterActivity.this, false);
            // On SUCCESS, type 2 requests a code and other types show a message and stop. A raw
            // response "code" of "201" also requests a code, whatever the type. Any other result
            // shows the server message.
            ApiClient.getInstance().checkPhone(TAG, phoneNumber, result -> ApiClient.getInstance().parseResult(result, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    if (registerType == 2) {
                        //获取验证码
                        ApiClient.getInstance().getPhoneCode(TAG, phoneNumber, phoneCodeResponse -> ApiClient.getInstance().parseResult(phoneCodeResponse,
                                phoneCodeResult -> {
                                    String msg = phoneCodeResult.getMessage();
                                    ToastUtils.show(ProjectContext.appContext, msg);
                                    DialogHelper.getInstance().hideLoading();
                                    // The countdown starts only after a successful code request;
                                    // otherwise the button is re-enabled so the user can retry.
                                    if (phoneCodeResult == ResultCode.SUCCESS)
                                        handler.post(countdownRunnable);
                                    else
                                        checkCodeText.setEnabled(true);
                                }));
                    } else {
                        String msg = getString(R.string.register_one_text6);
                        ToastUtils.show(ProjectContext.appContext, msg);
                        DialogHelper.getInstance().hideLoading();
                        checkCodeText.setEnabled(true);
                    }
                } else if ("201".equals(MapUtils.getString(result.getResultMap(), "code")))
                    ApiClient.getInstance().getPhoneCode(TAG, phoneNumber, phoneCodeResponse -> ApiClient.getInstance().parseResult(phoneCodeResponse,
                            phoneCodeResult -> {
                                String msg = phoneCodeResult.getMessage();
                                ToastUtils.show(ProjectContext.appContext, msg);
                                DialogHelper.getInstance().hideLoading();
                                if (phoneCodeResult == ResultCode.SUCCESS)
                                    handler.post(countdownRunnable);
                                else
                                    checkCodeText.setEnabled(true);
                            }));
                else {
                    String msg = resultCode.getMessage();
                    ToastUtils.show(ProjectContext.appContext, msg);
                    DialogHelper.getInstance().hideLoading();
                    checkCodeText.setEnabled(true);
                    return;
                }
            }));
            phoneEdit.setFocusable(true);
            phoneEdit.setFocusableInTouchMode(true);
            // Blocks repeat taps while the requests are pending; failure branches turn the button
            // back on, and so does the end of the countdown.
            checkCodeText.setEnabled(false);
        } else if (i == R.id.registerTv) {
            // The agreement checkbox is checked before any field is read.
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.show(ProjectContext.appContext, "请勾选并同意用户协议与隐私政策！");
                return;
            }
            //注册
            validationCode = viewUtils.getText(R.id.validationEt).toString();
            password = viewUtils.getText(R.id.pswEt).toString();
            if (TextUtils.isEmpty(validationCode)) {
                ToastUtils.showRes(R.string.register_one_text1);
                return;
            }
            // Uses the phone number captured in the code step, not the current contents of the
            // field.
            if (!CommonUtils.checkPhoneAndPassword(phoneNumber, password))
                return;
            // Both requests show the server message on success or failure, and close the screen
            // only on success.
            if (registerType == 2) {
                ApiClient.getInstance().registerByPhone(TAG, phoneNumber, password, validationCode, result -> ApiClient.getInstance().parseResult(result,
                        resultCode -> {
                            if (resultCode == ResultCode.SUCCESS) {
                                String msg = resultCode.getMessage();
                                ToastUtils.show(ProjectContext.appContext, msg);
                                RegisterActivity.this.finish();
                            } else {
                                String msg = resultCode.getMessage();
                                ToastUtils.show(ProjectContext.appContext, msg);
                            }
                        }));
            } else {
                ApiClient.getInstance().resetPassword(TAG, phoneNumber, password, validationCode, result -> ApiClient.getInstance().parseResult(result, resultCode -> {
                    if (resultCode == ResultCode.SUCCESS) {
                        String msg = resultCode.getMessage();
                        ToastUtils.show(ProjectContext.appContext, msg);
                        RegisterActivity.this.finish();
                    } else {
                        String msg = resultCode.getMessage();
                        ToastUtils.show(ProjectContext.appContext, msg);
                    }
                }));
            }
        } else if (i == R.id.back) {
            handler.removeCallbacks(countdownRunnable);
            RegisterActivity.this.finish();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops ticking while hidden but keeps countdownSeconds, so onRestart can continue from
        // the same value.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes a countdown that was running when the screen was hidden.
        if (countdownSeconds < 60) {
            // Removing first prevents two tick chains running at once; a countdown stopped at 42
            // shows 41s one second after returning.
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);
        }
    }
}
