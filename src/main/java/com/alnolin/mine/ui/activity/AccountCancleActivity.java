/*
 * Runs the account-cancellation flow: the user requests an SMS code for a phone number, then
 * confirms deletion with that code. A Handler-driven countdown ticks once a second on the code
 * button, which stays disabled until the countdown runs out. onStop removes pending ticks and
 * onRestart resumes them if a countdown was in progress. A confirmed cancellation sends the stored
 * token and the code to the server. On success it logs out of IM, opens LoginActivity and finishes
 * all other activities.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.text.TextBuilder;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.bean.IntentBean;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.mine.R;
import com.alnolin.tlive.im.util.TimUtils;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

/*
 * 文件名:AccountCancleActivity.java
 * 描述:注销
 */
public class AccountCancleActivity extends BaseActivity implements ResultCallback {
    private static final String TAG = AccountCancleActivity.class.getName();
    private String phone;
    private String validationCode;
    private TextView checkCodeView;
    private EditText phoneInput;
    private Handler handler = new Handler();
    /**
     * Seconds left before another code can be requested; the value 60 means no countdown is
     * running.
     */
    private int countdown = 60;
    /**
     * Each run decrements first. Starting from 60, the button shows 59s down to 0s over about 60
     * seconds; on the next tick the counter reaches -1, resets to 60 and the button is re-enabled.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown < 0) {
                countdown = 60;
                checkCodeView.setText("" + getString(R.string.register_one_text2));
                checkCodeView.setEnabled(true);
                // The chain ends here because no further post is made in this branch; the removal
                // also drops any copy of the runnable still queued.
                handler.removeCallbacks(countdownTask);
            } else {
                checkCodeView.setText(countdown + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Pending ticks are removed before finishing, so the runnable does not update the views of
        // a finished activity.
        handler.removeCallbacks(countdownTask);
        finish();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id == R.id.checkcodeTv){
            phone = viewUtils.getText(R.id.phoneEt).toString();
            // An invalid number does nothing here, and the button stays enabled.
            if (CommonUtils.checkPhone(phone)) {
                showLoding();
                ApiClient.getInstance().getPhoneCode(TAG, phone, (result) -> {
                    ApiClient.getInstance().handleResult(result, (r) -> {
                        String str = ((ResultCode) r).getMessage();
                        ToastUtils.show(ProjectContext.instance, str);
                        DialogHelper.getInstance().dismissDialog();
                        // The countdown starts only after the server accepts the request; on
                        // failure the button is re-enabled so the user can try again.
                        if (r == ResultCode.SUCCESS) {
                            handler.post(countdownTask);
                        } else {
                            checkCodeView.setEnabled(true);
                        }
                    });
                });
                // Turning focusability off and back on takes focus away from the phone field while
                // leaving it editable afterwards.
                phoneInput.setFocusable(false);
                phoneInput.setFocusableInTouchMode(false);
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                // The button is disabled at once, so repeated taps cannot send more code requests
                // while the first one is pending.
                checkCodeView.setEnabled(false);
            }
        }else if (id == R.id.sureTv){
            phone = viewUtils.getText(R.id.phoneEt).toString();
            validationCode = viewUtils.getText(R.id.validationEt).toString();
            // The code is checked before the phone number; the confirmation dialog appears only
            // when the code is non-empty and the phone passes checkPhone.
            if (TextUtils.isEmpty(validationCode)) {
                ToastUtils.showRes(R.string.register_one_text1);
            } else if(CommonUtils.checkPhone(phone)){
                DialogHelper.getInstance().showMessageDialog(this,"确认注销该账号？","取消","确认",(buttonAction)->{
                    if (buttonAction == DialogHelper.ButtonAction.RIGHT) {//确认
                        showLoding();
                        String token = "";
                        // A missing token is sent as an empty string.
                        token = !TextUtils.isEmpty(ProjectContext.preferences.getString("token")) ? ProjectContext.preferences.getString("token") : "";
                        ApiClient.getInstance().cancelAccount("cancelAccount", token, validationCode, (result) -> {
                            ApiClient.getInstance().handleResult(result, (r) -> {
                                closeLoding();
                                if (r == ResultCode.SUCCESS) {
                                    TimUtils.getInstance().imLogout();
                                    startActivity(new Intent(this, LoginActivity.class));
                                    // Asks the app manager to finish all activities except
                                    // LoginActivity, which has just been started.
                                    AppManager.getInstance().finishAllExcept(new Class[]{LoginActivity.class});
                                } else {
                                    String str = ((ResultCode) r).getMessage();
                                    ToastUtils.show(ProjectContext.instance, str);
                                }
                            });
                        });
                    }

                });
            }
        }else if(id == R.id.back){
            handler.removeCallbacks(countdownTask);
            finish();
        }
    }

    /**
     * On success, enters the IM home with the stored "USER_SING" value and opens the main activity
     * loaded by class name, then finishes. If that class cannot be loaded, it shows a toast and
     * throws. On failure, the result's message replaces the default text when it is non-empty.
     */
    @Override
    public void onResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            try {
                TimUtils.getInstance().navToHome(LoginManager.getInstance().getPref("USER_SING"), ProjectContext.appContext, 0);
                Class<?> clazz = Class.forName("com.cyrenex.app.ui.MainActivity");
                startActivity(new Intent(this, clazz));
                finish();
            } catch (ClassNotFoundException e) {
                ToastUtils.show(ProjectContext.instance, "登录失败");
                throw new NullPointerException("Can not find LoginActivity");
            }
        } else {
            String str = "登录失败";
            if (!NumberUtils.isEmpty((CharSequence) resultCode.getMessage()))
                str = ((ResultCode) resultCode).getMessage();
            ToastUtils.show(ProjectContext.instance, str);
        }
    }

    @Override
    protected void initData() {
        IntentBean intentBean = (IntentBean) getIntent().getSerializableExtra("intent_bean");

    }

    @Override
    protected void initView() {
        checkCodeView = viewUtils.getView(R.id.checkcodeTv);
        phoneInput = viewUtils.getView(R.id.phoneEt);
        TextBuilder.bindPrefText("phone",viewUtils,R.id.phoneEt);
    }


    @Override
    protected int setContentById() {
        return R.layout.activity_account_cancle;
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(countdownTask);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A value below 60 means a countdown was cut short by onStop, so ticking resumes one
        // second later; removing first keeps two chains from running at once.
        if (countdown < 60) {
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);
        }
    }
}
