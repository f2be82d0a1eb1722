/*
 * Confirms a payment: it shows a label and amount from the arguments and lets the user pick a pay
 * method in a nested dialog. The choice is kept in `payType` between the picker and confirmation;
 * it starts at 0 (balance), is set to 1 for WeChat and 2 for Alipay. When the "isAnchor" argument
 * is true, only balance can be picked. Confirming closes the dialog and passes `payType` to
 * `PayTypeCallback`, provided a callback is set and the amount is above zero.
 */
package app.chat.redpack.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.commonbase.support.DialogHelper;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

public class RewardPayDialog extends DialogFragment {
    private int payType;// 0，余额，1 微信
    private RewardPayDialog.PayTypeCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_reward_pay);
        dialog.setCancelable(true);
        String name = getArguments().getString("name");
        String money = getArguments().getString("money");
        // A missing "isAnchor" reads as false, so callers that omit it, such as `RewardDialog`,
        // allow all three methods.
        boolean isAnchor = getArguments().getBoolean("isAnchor");
        TextView nameTv = dialog.findViewById(R.id.gvName);
        TextView moneyTv = dialog.findViewById(R.id.gvMoney);
        ImageView payTypeIv = dialog.findViewById(R.id.payTypeIv);
        TextView payTypeTv = dialog.findViewById(R.id.payTypeTv);
        nameTv.setText(name);
        moneyTv.setText(money);
        View payTypeLayout = dialog.findViewById(R.id.payType);
        ((ImageView) dialog.findViewById(R.id.closeIv)).setOnClickListener(v -> dismiss());
        // Tapping the close icon or anywhere on the root layout closes without confirming, so no
        // callback is made.
        dialog.findViewById(R.id.rootLayout).setOnClickListener(v -> dismiss());
        payTypeLayout.setOnClickListener(v -> {
            // A new picker is built on each tap. It is not cancelable, so only its close icon or a
            // choice closes it.
            CommonViewHolder holder = CommonViewHolder.inflate(getActivity(), R.layout.dialog_reward_type);
            Dialog payTypeDialog = DialogHelper.getInstance().
                    showDialogWithView(getActivity(), holder.getItemView());
            payTypeDialog.setCancelable(false);
            holder.setOnClickListener(R.id.closeIv, v2 -> payTypeDialog.dismiss());
            holder.setOnClickListener(R.id.balanceLayout, v2 -> {
                // Each choice also swaps the icon and label on the main dialog, so the confirm
                // screen shows the method that will be reported.
                payType = 0;
                payTypeIv.setImageResource(R.drawable.icon_balance);
                payTypeTv.setText("余额");
                payTypeDialog.dismiss();

            });
            holder.setOnClickListener(R.id.wechatLayout, v2 -> {
                // With `isAnchor` set, a toast says only balance is supported and `payType` stays
                // as it was.
                if (isAnchor) {
                    ToastUtils.show(ProjectContext.appContext, "主播端仅支持余额支付");
                    return;
                }
                payType = 1;
                payTypeIv.setImageResource(R.drawable.icon_wechar_recharge);
                payTypeTv.setText("微信");
                payTypeDialog.dismiss();
            });
            holder.setOnClickListener(R.id.aliLayout, v2 -> {
                if (isAnchor) {
                    ToastUtils.show(ProjectContext.appContext, "主播端仅支持余额支付");
                    return;
                }
                payType = 2;
                payTypeIv.setImageResource(R.drawable.icon_ali_recharge);
                payTypeTv.setText("支付宝");
                payTypeDialog.dismiss();
            });
            payTypeDialog.show();
        });
        dialog.findViewById(R.id.rewardTv).setOnClickListener(v -> {
            // With no callback, or an amount of zero or less, the tap does nothing; otherwise the
            // dialog closes before the callback runs.
            if (callback != null &&
                    NumberUtils.toFloat(money) > 0) {
                dismiss();
                callback.onClick(payType);
            }
        });
        return dialog;
    }

    public void setCallback(RewardPayDialog.PayTypeCallback callback) {
        this.callback = callback;
    }

    public interface PayTypeCallback {
        public void onClick(int payType);
    }
}
