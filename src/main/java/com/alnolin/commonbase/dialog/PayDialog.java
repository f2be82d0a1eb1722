/*
 * Shows a payment dialog for a name and an integer amount in hundredths, lets the user pick a
 * payment method in a second dialog, and reports the method and the original amount through
 * OnPayListener. The picker's rows set payType (0, 1 or 2) and update the icon and label in the
 * main dialog. The pay button always dismisses the dialog and calls the listener if one is set,
 * with no check on the amount. The "name" and "money" arguments must be set before the dialog is
 * created.
 */
package com.alnolin.commonbase.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.support.DialogHelper;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

public class PayDialog extends DialogFragment {

    /**
     * Optional; while it is null, the pay button only closes the dialog.
     */
    private OnPayListener listener;

    /**
     * Stays 0 until a picker row sets it.
     */
    private int payType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.pay_dialog);
        dialog.setContentView(R.layout.dialog_pay);
        dialog.setCancelable(true);

        final String name = getArguments().getString("name");
        // An int read with getInt, so a missing "money" argument becomes 0.
        final int money = getArguments().getInt("money");

        TextView name_tv = dialog.findViewById(R.id.nameTv);
        final TextView money_tv = dialog.findViewById(R.id.moneyEt);
        final ImageView payType_iv = dialog.findViewById(R.id.payTypeIv);
        final TextView payType_tv = dialog.findViewById(R.id.payTypeTv);

        name_tv.setText(name);
        // Float division then string concatenation, e.g. 1250 shows as "12.5" and 100 shows as
        // "1.0".
        money_tv.setText(money / 100f + "");

        View payTypeLayout = dialog.findViewById(R.id.payType);

        ImageView close_iv = dialog.findViewById(R.id.closeIv);
        close_iv.setOnClickListener(v -> PayDialog.this.dismiss());

        // The root layout also dismisses the fragment, the same way the close icon does.
        dialog.findViewById(R.id.rootLayout).setOnClickListener(v -> {
            PayDialog.this.dismiss();
        });

        // Each tap builds a new picker that can't be cancelled; it closes only through its close
        // icon or by choosing a row.
        payTypeLayout.setOnClickListener(v -> {
            CommonViewHolder holder = CommonViewHolder.inflate(getActivity(), R.layout.dialog_pay_type);
            final Dialog payTypeDialog = DialogHelper.getInstance().showDialogWithView(getActivity(),
                    holder.getItemView());
            payTypeDialog.setCancelable(false);

            holder.setOnClickListener(R.id.closeIv, view -> payTypeDialog.dismiss());
            holder.setOnClickListener(R.id.balanceLayout, view -> {
                payType = 0;
                payType_iv.setImageResource(R.drawable.icon_balance);
                payType_tv.setText("余额");
                payTypeDialog.dismiss();
            });
            holder.setOnClickListener(R.id.wechatLayout, view -> {
                payType = 1;
                payType_iv.setImageResource(R.drawable.icon_wechar_recharge);
                payType_tv.setText("微信");
                payTypeDialog.dismiss();
            });
            holder.setOnClickListener(R.id.aliLayout, view -> {
                payType = 2;
                payType_iv.setImageResource(R.drawable.icon_ali_recharge);
                payType_tv.setText("支付宝");
                payTypeDialog.dismiss();
            });

            payTypeDialog.show();

        });

        // Reports the untouched integer amount rather than the displayed text, and does so even
        // when that amount is 0.
        dialog.findViewById(R.id.payTv).setOnClickListener(v -> {
            PayDialog.this.dismiss();
            if (listener != null) listener.onPay(payType, money);
        });

        return dialog;

    }

    public interface OnPayListener {
        void onPay(int payType, int money);
    }

    public void setListener(OnPayListener listener) {
        this.listener = listener;
    }
}
