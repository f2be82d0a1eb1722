/*
 * Builds a full-screen popup for composing a red packet in one of two modes: normal, where the
 * entered money is per packet, and lucky, where it is the total. Two text watchers keep amount and
 * its on-screen total in step with the money and count fields. Pressing send checks amount and
 * count, then opens RewardPayDialog. Its pay-type callback issues the packet through ApiClient
 * and, for a non-zero pay type, hands the result to PayManager. show resets every field to lucky
 * mode before each use.
 */
package app.chat.redpack.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.alnolin.commonbase.support.BasePopupWindow;

public class RedPacketPopup implements View.OnClickListener {

    /**
     * Used for the loading dialog and for the fragment manager that hosts RewardPayDialog. On the
     * payment path it is cast to BaseActivity, so it must be one whenever a non-zero pay type is
     * chosen.
     */
    private Activity activity;
    private BasePopupWindow popupWindow;
    EditText moneyEdit;
    EditText numEdit;
    EditText contentEdit;
    TextView pinTip;
    TextView sumLabel;
    TextView hintView;
    TextView changeView;
    TextView moneyView;
    /**
     * Total to send, in the same units as the typed money. Both text watchers recompute it, and it
     * is reset to 0 on a mode change and in show.
     */
    private float amount;
    /**
     * Only forwarded to RewardPayDialog under the isAnchor key.
     */
    private boolean isAnchor;
    /**
     * 是否普通红包
     */
    private boolean isNormal;
    /**
     * Passed unchanged to issueRedpack.
     */
    private String targetId;


    public RedPacketPopup(Activity activity, boolean isAnchor, final String targetId) {
        this.targetId = targetId;
        this.isAnchor = isAnchor;
        this.activity = activity;
        // Built with the application-wide context and sized to match its parent in both
        // directions; the activity field is used only for the dialog and payment calls.
        popupWindow = new BasePopupWindow(BaseContext.instance,
                R.layout.dialog_red_packet_fragement, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopUpWindowTheme);
        // The back button, the mode switch and the send button all route to onClick, which tells
        // them apart by view id.
        popupWindow.getViewHelper().setOnClickListener(R.id.NavBar_LeftFirst, this);
        popupWindow.getViewHelper().setOnClickListener(R.id.changeTv, this);
        popupWindow.getViewHelper().setOnClickListener(R.id.sendTv, this);

        moneyEdit = (EditText) popupWindow.getViewHelper().getView(R.id.moneyEt);
        numEdit = (EditText) popupWindow.getViewHelper().getView(R.id.numEt);
        contentEdit = (EditText) popupWindow.getViewHelper().getView(R.id.contentEt);
        pinTip = (TextView) popupWindow.getViewHelper().getView(R.id.pinTv);
        sumLabel = (TextView) popupWindow.getViewHelper().getView(R.id.sumTv);
        hintView = (TextView) popupWindow.getViewHelper().getView(R.id.hintTv);
        changeView = (TextView) popupWindow.getViewHelper().getView(R.id.changeTv);
        moneyView = (TextView) popupWindow.getViewHelper().getView(R.id.moneyTv);

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float money = NumberUtils.parseFloat(s.toString());
                // isNormal is read on each change, so the formula follows the current mode.
                // Example in normal mode: money 2.5 with count 4 gives amount 10.0; in lucky mode
                // the same entry gives 2.5 whatever the count.
                if (isNormal)
                    amount = money * NumberUtils.parseInt(numEdit.getText().toString());
                else
                    amount = money;
                moneyView.setText(amount + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the money watcher so amount is right whichever of the two fields changed
                // last; in lucky mode the count does not affect the total.
                if (isNormal) {
                    amount = NumberUtils.parseFloat(moneyEdit.getText().toString()) * NumberUtils.parseInt(s.toString());

                } else {
                    amount = NumberUtils.parseFloat(moneyEdit.getText().toString());

                }
                moneyView.setText(amount + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.NavBar_LeftFirst) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else if (view.getId() == R.id.changeTv) {
            // Clearing the money field fires its watcher. amount and the total view are then
            // forced to zero before the mode flips, so no total from the previous mode survives.
            moneyEdit.setText("");
            amount = 0;
            moneyView.setText("0.0");
            isNormal = !isNormal;
            // Normal mode hides the lucky tip and labels the field as a single packet's amount;
            // lucky mode shows the tip and labels the field as the total.
            if (isNormal) {
                pinTip.setVisibility(View.GONE);
                sumLabel.setText("单个金额");
                hintView.setText("当前为普通红包，");
                changeView.setText("改为拼手气红包");
            } else {
                pinTip.setVisibility(View.VISIBLE);
                sumLabel.setText("总金额");
                hintView.setText("当前为拼手气红包，");
                changeView.setText("改为普通红包");
            }

        } else if (view.getId() == R.id.sendTv) {
            // Amount is checked first. The count needs its own check because in lucky mode amount
            // does not depend on it.
            if (amount <= 0) {
                ToastUtils.showToast(ProjectContext.appContext, "红包金额需大于0");
                return;
            }
            if (NumberUtils.parseInt(numEdit.getText().toString()) <= 0) {
                ToastUtils.showToast(ProjectContext.appContext, "红包个数需大于0");
                return;
            }
            RewardPayDialog rewardDialog = new RewardPayDialog();
            Bundle newBundle = new Bundle();
            // The dialog receives the mode's display name, the total as a string and the anchor
            // flag.
            newBundle.putString("name", isNormal ? "普通红包" : "拼手气红包");
            newBundle.putString("money", amount + "");
            newBundle.putBoolean("isAnchor", isAnchor);
            rewardDialog.setArguments(newBundle);
            rewardDialog.setCallback(payType -> {
                // The pay type is compared as text below: "0" needs no further payment, "1" maps
                // to PayType.WECHAT and any other value to PayType.ALI.
                String payTypeStr = payType + "";

                // Amounts go to the server in cents, rounded: 10.0 becomes "1000". perMoney is
                // the total in cents divided by the count and truncated: 1000 over 3 gives 333.
                String money = Math.round(amount * 100) + "";
                int number = NumberUtils.parseInt(numEdit.getText().toString());
                int perMoney = (int) (Math.round(amount * 100) / NumberUtils.parseFloat(numEdit.getText().toString()));
                String content = contentEdit.getText().toString();
                DialogHelper.getInstance().showLoadingDialog(activity);
                // The packet type is 1 for normal and 2 for lucky.
                ApiClient.getInstance().issueRedpack("issueRedpack", isNormal ? 1 : 2, payTypeStr, money, null, targetId, number, perMoney, content, s -> {
                    // The string returned by issueRedpack is passed to handleResult and later
                    // used as the order for payByOrder. The loading dialog is dismissed on both
                    // the success and failure paths.
                    ApiClient.getInstance().handleResult(s, success -> {
                        DialogHelper.getInstance().dismissDialog();
                        if (success == ResultCode.SUCCESS) {
                            // Pay type "0" has no payment step, so the popup closes as soon as the
                            // server reports success.
                            if ("0".equals(payTypeStr)) {
                                RedPacketPopup.this.popupWindow.dismiss();
                            } else
                                PayManager.getInstance().payByResult(((BaseActivity) activity), "1".equals(payTypeStr) ? PayManager.PayType.WECHAT : PayManager.PayType.ALI, s, success1 -> {
                                    // The popup closes only after payment succeeds; any other
                                    // result code is shown through ToastUtils and the popup stays
                                    // open.
                                    if (success1 == ResultCode.SUCCESS) {
                                        Log.i("Debug-I", "SUCCESS");
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                    } else {
                                        ToastUtils.showResult(success1);
                                    }
                                });

                        } else {
                            ToastUtils.showResult(success);
                        }

                    });
                });
            });
            // Not cancelable, so back presses and outside taps do not close the payment dialog.
            rewardDialog.setCancelable(false);
            if(rewardDialog.isAdded()){
                rewardDialog.dismiss();
            }else {
                rewardDialog.show(activity.getFragmentManager(), "");
            }
        }
    }


    /**
     * Shows the popup centred over the window that holds the given view. It then resets the
     * fields, the total and the labels to lucky mode, which matches isNormal starting as false;
     * clearing the text fields also fires both watchers.
     */
    public void show(View view) {
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        amount = 0;
        numEdit.setText("");
        contentEdit.setText("");
        moneyEdit.setText("");
        moneyView.setText("0.0");
        isNormal = false;
        pinTip.setVisibility(View.VISIBLE);
        sumLabel.setText("总金额");
        hintView.setText("当前为拼手气红包，");
        changeView.setText("改为普通红包");
    }
}
