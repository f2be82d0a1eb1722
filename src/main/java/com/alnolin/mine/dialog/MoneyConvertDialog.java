/*
 * Converts wallet balance into credits, working in hundredths. The money argument is the balance
 * in hundredths, and typed decimal amounts are multiplied by 100 and cast to int before use. As in
 * the calorie dialog, each keystroke cancels and reposts a 500 ms preview that calls
 * convertPending with conversion type 2. The confirm button validates the amount against the
 * balance and submits it. On success the dialog closes and the listener receives both the
 * submitted amount and the credit returned by the server.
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
 * 余额兑换积分
 */
public class MoneyConvertDialog extends DialogFragment {

    private Handler handler = new Handler();
    private String pendingAmount;
    private TextView creditView;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            convertPending();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.pay_dialog);
        dialog.setContentView(R.layout.dialog_integral_money1);
        dialog.setCancelable(true);
        // Balance in hundredths, displayed divided by 100: for example, 1234 is shown through
        // formatFloat(12.34).
        int money = getArguments().getInt("money");

        EditText moneyEt = (EditText) dialog.findViewById(R.id.moneyEt);
        creditView = (TextView) dialog.findViewById(R.id.creditsTv);

        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field cancels any pending preview and shows 0 credits locally, without
                // updating pendingAmount.
                if(TextUtils.isEmpty(s.toString())){
                    handler.removeCallbacks(refreshTask);
                    creditView.setText("0积分");
                    return;
                }
                float amount = NumberUtils.parseFloat(s.toString());
                // The float is scaled and cast, which drops any fraction: "5" becomes 500 and
                // "1.5" becomes 150.
                int amountInt = (int) (amount * 100);
                // pendingAmount holds the scaled integer as text, so the preview request receives
                // hundredths rather than the typed string.
                pendingAmount = amountInt + "";
                handler.removeCallbacks(refreshTask);
                if (TextUtils.isEmpty(pendingAmount)) return;
                handler.postDelayed(refreshTask, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View payTv = dialog.findViewById(R.id.payTv);
        ImageView closeIv = (ImageView) dialog.findViewById(R.id.closeIv);
        ((TextView) dialog.findViewById(R.id.haveMoneyTv)).setText("可用余额:"
                + NumberUtils.formatFloat(money / 100f));
        dialog.findViewById(R.id.rootLayout).setOnClickListener(v -> dismiss());
        closeIv.setOnClickListener(v -> dismiss());
        payTv.setOnClickListener(v -> {
            float money1 = NumberUtils.parseFloat(moneyEt.getText().toString());
            // Uses the same scaling as the preview, so the same text yields the same amount in
            // both places.
            int amount = (int) (money1 * 100);
            if (amount <= 0) {
                ToastUtils.showToast(ProjectContext.appContext, "兑换金额需大于0");
                return;
            }
            // Both sides are in hundredths. With money 1000, typing 12 gives 1200, which is
            // rejected as insufficient balance.
            if (amount > money) {
                ToastUtils.showToast(ProjectContext.appContext, "余额不足");
                return;
            }

            DialogHelper.getInstance().showLoadingDialog(getActivity());
            // The submit call uses the issueRedpack tag with type 2, while the preview in
            // convertPending uses the convertCredit tag with the same type.
            ApiClient.getInstance().convertCredit("issueRedpack",
                    2,
                    amount + "",
                    reqT -> ApiClient.getInstance().handleResult(reqT, code -> {
                        DialogHelper.getInstance().dismissDialog();
                        if (code == ResultCode.SUCCESS) {
                            dismiss();
                            // amount is passed back in hundredths, the same unit as the money
                            // argument.
                            listener.onConverted(amount, NumberUtils.parseInt(MapUtils.getString(reqT.getResultMap(), "credit")));

                        } else ToastUtils.showResultError(code);
                    }));
        });

        return dialog;
    }

    /**
     * Runs from refreshTask after the debounce. It sends pendingAmount in hundredths with type 2,
     * then writes the predicted credit into creditView or shows the error toast.
     */
    public void convertPending() {
        if (TextUtils.isEmpty(pendingAmount)) return;
        ApiClient.getInstance().convertCreditPredict("convertCredit", 2, pendingAmount, reqT -> {
            ApiClient.getInstance().handleResult(reqT, code -> {
                if (code == ResultCode.SUCCESS) {
                    creditView.setText(MapUtils.getString(reqT.getResultMap(), "credit") + "积分");
                } else ToastUtils.showResultError(code);
            });
        });
    }

    private MoneyConvertListener listener;

    public void setListener(MoneyConvertListener listener) {
        this.listener = listener;
    }

    public interface MoneyConvertListener{
        /**
         * amount is the submitted value in hundredths; credit is parsed from the response's credit
         * field.
         */
        void onConverted(int amount, int credit);
    }

}
