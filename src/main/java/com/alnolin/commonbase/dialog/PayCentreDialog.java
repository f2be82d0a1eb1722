/*
 * Shows a payment confirmation dialog for a name and a money string taken from the fragment
 * arguments, and reports the chosen payment method through OnPayTypeListener. Tapping the pay-type
 * row opens a second picker dialog whose rows set payType and update the icon and label in the
 * main dialog. Confirming dismisses the dialog and reports payType only when a listener is set and
 * the money text parses to a positive number. The "name" and "money" arguments must be set before
 * the dialog is created.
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
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

public class PayCentreDialog extends DialogFragment {

    /**
     * Set through setListener; while it is null the confirm view does nothing.
     */
    private OnPayTypeListener listener;
    /**
     * 0, 1 or 2 as set by the balance, wechat and ali rows of the picker; stays 0 if the user
     * never picks.
     */
    private int payType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_pay_centre);
        dialog.setCancelable(true);

        // Money is kept as text here and is parsed only when the user confirms.
        final String name = getArguments().getString("name");
        final String money = getArguments().getString("money");

        TextView name_tv = dialog.findViewById(R.id.gvName);
        final TextView money_tv = dialog.findViewById(R.id.gvMoney);
        final ImageView payType_iv = dialog.findViewById(R.id.payTypeIv);
        final TextView payType_tv = dialog.findViewById(R.id.payTypeTv);

        name_tv.setText(name);
        money_tv.setText(money);

        View payTypeLayout = dialog.findViewById(R.id.payType);

        ImageView close_iv = dialog.findViewById(R.id.closeIv);
        close_iv.setOnClickListener(v -> dismiss());

        // The root layout and the close icon both dismiss the fragment.
        dialog.findViewById(R.id.rootLayout).setOnClickListener(v -> dismiss());

        // Each tap inflates a fresh picker layout and dialog; the picker can't be cancelled, so it
        // closes only through its close icon or by choosing a row.
        payTypeLayout.setOnClickListener(v -> {
            CommonViewHolder holder = CommonViewHolder.inflate(getActivity(), R.layout.dialog_pay_type);
            final Dialog payTypeDialog = DialogHelper.getInstance().showDialogWithView(getActivity(),
                    holder.getItemView());
            payTypeDialog.setCancelable(false);

            holder.setOnClickListener(R.id.closeIv, view -> payTypeDialog.dismiss());
            holder.setOnClickListener(R.id.balanceLayout, view -> {
                // Updates the stored choice first, then mirrors it in the main dialog's icon and
                // label before closing the picker.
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

        // For example, "12.5" parses to 12.5 and the tap reports payType, while "0" fails the
        // check and the tap leaves the dialog open.
        dialog.findViewById(R.id.rewardTv).setOnClickListener(v -> {
            if (listener != null && NumberUtils.parseFloat(money) > 0) {
                // The fragment is dismissed before the listener runs, so the listener sees the
                // dialog already closing.
                dismiss();
                listener.onClick(payType);
            }
        });

        return dialog;
    }

    public interface OnPayTypeListener {
        void onClick(int payType);
    }

    public void setListener(OnPayTypeListener listener) {
        this.listener = listener;
    }
}
