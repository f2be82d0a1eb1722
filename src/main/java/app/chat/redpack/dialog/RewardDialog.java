/*
 * Collects a tip amount for the user named in the "name" argument, shown with the "head" avatar.
 * Amounts at or below zero are rejected with a toast. Otherwise `RewardPayDialog` is opened with a
 * label and the raw text. When a pay type is chosen there, `RewardCallback` gets the type and the
 * amount in integer cents, and this dialog closes.
 */
package app.chat.redpack.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class RewardDialog extends DialogFragment {
    private RewardCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_reward_fragement);
        dialog.setCancelable(true);
        // Back and menu keys both close the fragment and consume the key.
        dialog.setOnKeyListener((dialog1, i, keyEvent) -> {
            switch (i) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    dismiss();
                    return true;
                default:
                    return false;
            }
        });
        ((ImageView) dialog.findViewById(R.id.NavBar_LeftFirst)).setOnClickListener(v -> dialog.dismiss());
        ImageView headIcon = dialog.findViewById(R.id.headIcon);
        TextView nameTv = dialog.findViewById(R.id.nameTv);
        EditText moneyEdit = dialog.findViewById(R.id.money);
        // The "name" argument is shown as the title and reused in the pay dialog label, meaning
        // "tip to <name>".
        String userId = getArguments().getString("name");
        ImageLoader.loadHeadImage(getActivity(), getArguments().getString("head"), headIcon);
        nameTv.setText(userId);
        dialog.findViewById(R.id.rewardTv).setOnClickListener(v -> {
            String money = moneyEdit.getText().toString();
            // The text is checked before the pay dialog opens; the same check runs again when the
            // pay type comes back.
            if (NumberUtils.toFloat(money) <= 0) {
                ToastUtils.show(ProjectContext.appContext, "打赏金额需大于0");
                return;
            }
            RewardPayDialog dialog2 = new RewardPayDialog();
            Bundle bundle2 = new Bundle();
            bundle2.putString("name", "给" + userId + "打赏");
            bundle2.putString("money", money);
            dialog2.setArguments(bundle2);
            // Only a chosen pay type leads back here; closing the pay dialog without confirming
            // leaves this dialog open.
            dialog2.setCallback(payType -> {
                if (callback != null &&
                        NumberUtils.toFloat(money) > 0) {
                    // Text amount becomes integer cents, rounded: "12.5" gives 1250.
                    callback.onReward(payType, Math.round(NumberUtils.toFloat(money) * 100));
                    dismiss();
                }
            });
            dialog2.setCancelable(false);
            if (dialog2.isAdded()) {
                dialog2.dismiss();
            } else {
                dialog2.show(getActivity().getFragmentManager(), "");
            }
        });
        return dialog;
    }

    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }

    /**
     * `money` is in cents, and `payType` is the value picked in `RewardPayDialog`.
     */
    public interface RewardCallback {
        public void onReward(int payType, int money);
    }
}
