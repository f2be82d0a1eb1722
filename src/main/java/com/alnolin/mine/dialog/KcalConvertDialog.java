/*
 * Lets the user trade calories for credits. The dialog reads the available calorie count from the
 * kcal argument, previews the credit result while the user types, and on confirm validates the
 * amount and submits a type 1 conversion. Typing is debounced: each change cancels the pending
 * refreshTask and reposts it 500 ms later, so only the last value typed in that window reaches
 * convertPending. convertPending asks the server for a predicted credit. A successful conversion
 * dismisses the dialog and passes the returned credit to the listener set through setListener.
 */
package com.alnolin.mine.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * 卡路里兑换对话框
 */
public class KcalConvertDialog extends DialogFragment {

    /**
     * Bound to the creating thread's looper; used only to delay refreshTask for the typing
     * debounce.
     */
    private Handler handler = new Handler();
    /**
     * Latest raw input text, written on each change and read by convertPending when the delayed
     * task fires.
     */
    private String pendingAmount;
    private TextView creditView;

    /**
     * A single shared Runnable instance, so removeCallbacks can cancel the preview that was posted
     * earlier.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            convertPending();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.pay_dialog);
        dialog.setContentView(R.layout.dialog_integral_kcal);
        dialog.setCancelable(true);
        // The arguments must carry an int under kcal before the dialog is shown. A missing key
        // yields 0, which makes every positive entry fail the balance check.
        int kaclCount = getArguments().getInt("kcal");

        EditText moneyEt = (EditText) dialog.findViewById(R.id.moneyEt);
        creditView = (TextView) dialog.findViewById(R.id.creditsTv);

        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pendingAmount = s.toString();
                // Cancelling first means quick typing such as 1, 12, 120 within 500 ms sends one
                // preview request for 120 instead of three.
                handler.removeCallbacks(refreshTask);
                // An emptied field resets the preview locally, with no request.
                if (TextUtils.isEmpty(pendingAmount)) {
                    creditView.setText("0积分");
                    return;
                }
                handler.postDelayed(refreshTask, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((TextView) dialog.findViewById(R.id.haveKcalTv)).setText("可兑换卡路里:" + kaclCount + "kcal");

        View payTv = dialog.findViewById(R.id.payTv);
        ImageView closeIv = (ImageView) dialog.findViewById(R.id.closeIv);
        // Tapping the root layout dismisses the dialog, just like the close icon.
        dialog.findViewById(R.id.rootLayout).setOnClickListener(v -> dismiss());
        closeIv.setOnClickListener(v -> dismiss());
        payTv.setOnClickListener(v -> {
            // Non-positive amounts are rejected before the balance check. For example, with 200
            // available, 300 gets the not-enough toast and 0 gets the must-be-positive toast.
            int kcal = NumberUtils.parseInt(moneyEt.getText().toString());
            if (kcal <= 0) {
                ToastUtils.showToast(ProjectContext.appContext, "卡路里需大于0");
                return;
            }
            if (kcal > kaclCount) {
                ToastUtils.showToast(ProjectContext.appContext, "卡路里不足");
                return;
            }

            final String amount = kcal + "";
            // The loading dialog is closed in the result callback before the code is checked, so
            // it also closes on failure.
            DialogHelper.getInstance().showLoadingDialog(getActivity());
            ApiClient.getInstance().convertCredit("convertCredit",
                    1,
                    amount,
                    reqT -> ApiClient.getInstance().handleResult(reqT, code -> {
                        DialogHelper.getInstance().dismissDialog();
                        if (code == ResultCode.SUCCESS) {
                            dismiss();
                            // The dialog is dismissed before the listener is notified, and the
                            // credit value comes from the submit response, not from the preview
                            // text.
                            listener.onConverted(NumberUtils.parseInt(MapUtils.getString(reqT.getResultMap(), "credit")));
                        } else ToastUtils.showResultError(code);
                    }));
        });

        return dialog;
    }

    /**
     * Called from refreshTask and skipped when no input is pending. It previews with the same type
     * 1 as the real conversion, then writes the predicted credit into creditView or shows the
     * error toast.
     */
    public void convertPending() {
        if (TextUtils.isEmpty(pendingAmount)) return;
        ApiClient.getInstance().convertCreditPredict("convertCredit", 1, pendingAmount, reqT -> {
            ApiClient.getInstance().handleResult(reqT, code -> {
                if (code == ResultCode.SUCCESS) {
                    creditView.setText(MapUtils.getString(reqT.getResultMap(), "credit") + "积分");
                } else ToastUtils.showResultError(code);
            });
        });
    }

    /**
     * Receives the credit after a successful conversion; it is set through setListener before the
     * user confirms.
     */
    private KcalConvertListener listener;

    public void setListener(KcalConvertListener listener) {
        this.listener = listener;
    }

    public interface KcalConvertListener{
        void onConverted(int credit);
    }

}
