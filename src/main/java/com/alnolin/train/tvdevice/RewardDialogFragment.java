/*
 * Dialog fragment that shows a name and an amount taken from its arguments and calls the
 * registered RewardListener when the reward button is tapped.
 */
package com.alnolin.train.tvdevice;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.train.R;
import com.ralrolor.projectframe.util.NumberUtils;

public class RewardDialogFragment extends DialogFragment {
    private RewardListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_pay_integral);
        dialog.setCancelable(true);
        // Both values come from getArguments, so the fragment must be created with a bundle
        // holding "name" and "money".
        String courseName = getArguments().getString("name");
        String commission = getArguments().getString("money");
        TextView gvName = (TextView) dialog.findViewById(R.id.gvName);
        TextView gvMoney = (TextView) dialog.findViewById(R.id.gvMoney);
        gvName.setText(courseName);
        gvMoney.setText(commission);

        ImageView closeIv = (ImageView) dialog.findViewById(R.id.closeIv);
        // The close icon and a tap on the root layout both just dismiss the dialog.
        closeIv.setOnClickListener(view -> dismiss());
        View rootLayout = dialog.findViewById(R.id.rootLayout);
        rootLayout.setOnClickListener(view -> dismiss());
        View rewardTv = dialog.findViewById(R.id.rewardTv);
        rewardTv.setOnClickListener(view -> {
            if (listener != null) {
                // The reward goes ahead only when a listener is set and the amount parses above
                // zero. For example, "0" leaves the dialog open and calls nothing. Otherwise the
                // dialog is dismissed before onReward runs.
                if (NumberUtils.toFloat(commission) > 0) {
                    dismiss();
                    listener.onReward();
                }
            }
        });

        return dialog;
    }

    public void setRewardListener(RewardListener listener) {
        this.listener = listener;
    }

    public interface RewardListener {
        void onReward();
    }
}
