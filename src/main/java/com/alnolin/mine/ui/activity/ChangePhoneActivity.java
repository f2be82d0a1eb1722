/*
 * Changes the account's phone number. It requests an SMS code for the new number, runs a 60-second
 * countdown, then submits the code and number to changePhone. The submit view, bindingView, starts
 * disabled. It is enabled only when a code request succeeds and disabled again when one fails. On
 * success it posts an ApiResult through BaseContext.instance with task id "updata_change_phone"
 * and closes. The countdown pauses in onStop and resumes in onStart.
 */
package com.alnolin.mine.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.CommonUtils;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;

public class ChangePhoneActivity extends BaseActivity {

    private static final String TAG = ChangePhoneActivity.class.getName();
    private String phone;
    private String validationCode;
    private TextView checkCodeView;
    private EditText phoneEdit;

    @Override
    protected int setContentById() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initView() {
        checkCodeView = (TextView) viewUtils.getView(R.id.checkcodeTv);
        phoneEdit = (EditText) viewUtils.getView(R.id.phoneEt);
        bindingView = (TextView) viewUtils.getView(R.id.bindingTv);
        // Submitting is blocked until a code has been sent successfully.
        bindingView.setEnabled(false);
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

                        // The server message is shown whatever the result, and dismissDialog
                        // closes the loading dialog.
                        final String msg = resultCode.getMessage();
                        ToastUtils.show(ProjectContext.appContext, msg);
                        DialogHelper.getInstance().dismissDialog();

                        if (resultCode == ResultCode.SUCCESS) {
                            handler.post(countdownRunnable);
                            bindingView.setEnabled(true);
                        } else {
                            checkCodeView.setEnabled(true);
                            bindingView.setEnabled(false);
                        }
                    });
                });

                phoneEdit.setFocusable(false);
                phoneEdit.setFocusableInTouchMode(false);
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                // This runs right after the request is issued, so the code cannot be requested
                // again until the reply arrives or the countdown ends.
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
                ApiClient.getInstance().changePhone("changePhone",
                        validationCode,
                        phone,
                        result -> ApiClient.getInstance().checkResult(result, resultCode -> {

                                    // The loading dialog is closed before the result is handled,
                                    // on both success and failure.
                                    closeLoding();

                                    if (resultCode == ResultCode.SUCCESS) {
                                        ToastUtils.show(ProjectContext.appContext, "更换手机号成功");
                                        ApiResult apiResult = new ApiResult();
                                        // The task id is the only field set on the ApiResult that
                                        // is posted.
                                        apiResult.setTaskId("updata_change_phone");
                                        BaseContext.instance.post(apiResult);
                                        finish();
                                    } else {
                                        String msg = resultCode.getMessage();
                                        ToastUtils.show(ProjectContext.appContext, msg);
                                    }
                                }
                        ));
            }

        } else if (id == R.id.back) {

            handler.removeCallbacks(countdownRunnable);
            finish();
        }
    }

    private TextView bindingView;
    private Handler handler = new Handler();
    /**
     * 60 means idle. Any lower value means a countdown is running, and onStart relies on that.
     */
    private int countdown = 60;

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            // The first post takes 60 to 59 at once, and each later tick runs one second after the
            // previous one. After "0s", the next tick reaches -1, resets to 60, restores the label
            // and re-enables the button. The submit view stays enabled.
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
    protected void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes a countdown that was paused while the screen was not visible.
        if (countdown < 60) {
            // Removing first leaves at most one tick pending.
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the pending tick is cancelled. countdown keeps its value for onStart.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onBackPressed() {
        // Cancels the countdown and finishes directly, without calling the superclass handler.
        handler.removeCallbacks(countdownRunnable);
        finish();
    }

}
