/*
 * Verifies the signed-in account's current phone number before it is changed. The stored number is
 * shown, a code is requested for it, and the code the user enters is submitted. A Handler-driven
 * countdown re-posts itself every second and re-enables the request button when it runs out; the
 * back handlers and onStop remove it. Submitting stays disabled until a code request succeeds. A
 * successful check opens ChangePhoneActivity, and a received result with task id
 * "updata_change_phone" closes this screen.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.ToastUtils;

public class ChangePhonePreActivity extends BaseActivity{
    private static final String TAG = ChangePhonePreActivity.class.getName();
    private String phoneNumber;
    private TextView checkCodeText;
    private TextView bindingText;
    private TextView phoneText;
    private String validationCode;
    /**
     * Created with the activity on the main thread, so countdown ticks run there and may update
     * the views directly.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before another code may be requested; set back to 60 when it drops below zero,
     * so the next request starts a full minute.
     */
    private int countdown = 60;
    /**
     * Each run decrements first, so the first label after posting reads "59s". On the 61st run the
     * value reaches -1, the button text and enabled state are restored, and the runnable is not
     * posted again.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if(countdown < 0){
                countdown = 60;
                checkCodeText.setText(""+getString(R.string.register_one_text2));
                checkCodeText.setEnabled(true);
                handler.removeCallbacks(countdownTask);
            }else {
                checkCodeText.setText(""+countdown+"s");
                handler.postDelayed(this,1000);
            }
        }
    };


    @Override
    protected void initView() {
        checkCodeText = (TextView) viewUtils.getView(R.id.checkcodeTv);
        phoneText = (TextView) viewUtils.getView(R.id.phoneEt);
        bindingText = (TextView) viewUtils.getView(R.id.bindingTv);
        // Submission is blocked until a code request has succeeded.
        bindingText.setEnabled(false);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_change_phone_pre;
    }

    @Override
    protected void initData() {
        // The number comes from the login preferences and is also the number the verification code
        // is sent to.
        phoneNumber = LoginManager.getInstance().getPref("phone");
        phoneText.setText(phoneNumber);
    }

    @Override
    public void onBackPressed() {
        // The countdown is removed before finishing so no tick runs against a closed screen.
        handler.removeCallbacks(countdownTask);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkcodeTv:
                showLoding();
                ApiClient.getInstance().getPhoneCode(TAG, phoneNumber, result -> {
                    ApiClient.getInstance().handleResult(result, resultCode -> {
                        String message = resultCode.getMessage();
                        ToastUtils.showText(ProjectContext.appContext, message);
                        DialogHelper.getInstance().dismissLoading();
                        // On success the countdown starts and submission is allowed. On failure a
                        // new request is allowed and submission stays blocked.
                        if(resultCode == ResultCode.SUCCESS){
                            handler.post(countdownTask);
                            bindingText.setEnabled(true);
                        }else {
                            checkCodeText.setEnabled(true);
                            bindingText.setEnabled(false);
                        }
                    });
                });
                // This runs right after the request is sent and before its callback, so repeated
                // taps are ignored until failure or the end of the countdown re-enables the
                // button.
                checkCodeText.setEnabled(false);
                break;
            case R.id.bindingTv:
                validationCode = viewUtils.getText(R.id.validationEt).toString();
                // An empty code is rejected locally with a prompt, and no request is sent.
                if(TextUtils.isEmpty(validationCode)){
                    ToastUtils.showRes(R.string.register_one_text1);
                    return;
                }
                showLoding();
                ApiClient.getInstance().changePhonePre(
                        "changePhonePre",
                        validationCode,
                        result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                            closeLoding();
                            if(resultCode == ResultCode.SUCCESS){
                                // This screen is left open behind the new-number screen. It is
                                // closed by the "updata_change_phone" result in onDateReceiver.
                                startActivityForResult(new Intent(this,ChangePhoneActivity.class),101);
                            }else {
                                String message = resultCode.getMessage();
                                ToastUtils.showText(ProjectContext.appContext, message);
                            }
                        }));
                break;
            case R.id.back:
                handler.removeCallbacks(countdownTask);
                finish();
                break;
        }
    }

    @Override
    public void onDateReceiver(ApiResult bean) {
        super.onDateReceiver(bean);
        String taskId = bean.getTaskId();
        if("updata_change_phone".equals(taskId)){
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground cancels the countdown and resets both buttons. On return, the
        // user must request a new code before submitting again.
        checkCodeText.setText(""+getString(R.string.register_one_text2));
        checkCodeText.setEnabled(true);
        bindingText.setEnabled(false);
        handler.removeCallbacks(countdownTask);
    }


}
