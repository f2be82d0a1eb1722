/*
 * Recharge form: the user types an amount, prefilled with 100, picks one of two pay types from a
 * bottom popup and taps pay. payType holds the current choice. Tapping the popup's pay-type row
 * flips it and updates the icon and label on the main screen. On pay, the amount is parsed,
 * rejected if not positive, converted to cents and passed to PayManager. A successful payment
 * opens RechargeDetailActivity with the amount and the pay type's code, then closes this screen.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.alnolin.commonbase.api.PayManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.alnolin.commonbase.support.BasePopupWindow;

public class WalletRechargeActivity extends BaseActivity {
    private CommonNavBar navBar;
    private EditText moneyEdit;
    private float amount;
    /**
     * Starts as WECHAT; the popup row is the only place that changes it.
     */
    private PayManager.PayType payType = PayManager.PayType.WECHAT;
    private BasePopupWindow payTypePopup;

    @Override
    protected int setContentById() {
        return R.layout.activity_wallet_recharge;
    }

    @Override
    protected void initData() {
        payTypePopup = new BasePopupWindow(this, R.layout.pop_pay_type);
        payTypePopup.setAnimationStyle(R.style.PopUpWindowTheme);
        // The row toggles between the two pay types, updates the main screen's icon and label to
        // match, and then dismisses the popup.
        payTypePopup.getViewHolder().setOnClickListener(R.id.payTypeLayout, v -> {
            if (payType == PayManager.PayType.WECHAT) {
                payType = PayManager.PayType.ALI;
                viewUtils.setImageResource(R.id.payTypeIv, R.drawable.icon_ali_recharge);
                viewUtils.setText(R.id.payTypeTv, "支付宝支付");
            } else {
                payType = PayManager.PayType.WECHAT;
                viewUtils.setImageResource(R.id.payTypeIv, R.drawable.icon_wechar_recharge);
                viewUtils.setText(R.id.payTypeTv, "微信支付");
            }

            if (null != payTypePopup && payTypePopup.isShowing())
                payTypePopup.dismiss();
        });
        payTypePopup.getViewHolder().setOnClickListener(R.id.closeIv, v -> {
            if (null != payTypePopup && payTypePopup.isShowing())
                payTypePopup.dismiss();
        });
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle("充值");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        //金额输入框
        moneyEdit = (EditText) viewUtils.getView(R.id.moneyEt);
        moneyEdit.setText("100");
        // Places the cursor after the three characters of the default "100".
        moneyEdit.setSelection(3);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payTv) {
            // Reread on every tap, so edits made after the screen opened are used.
            amount = NumberUtils.toFloat(viewUtils.getText(R.id.moneyEt).toString());
            //判断充值金额
            if (amount <= 0) {
                ToastUtils.show(ProjectContext.appContext, "充值金额需大于0");
                return;
            }
            // Converted to cents by rounding. For example, 1.05 gives 105.
            PayManager.getInstance().payByType(WalletRechargeActivity.this, payType, Math.round(amount * 100),
                    resultCode -> {
                        if (resultCode == ResultCode.SUCCESS) {
                            Intent intent = new Intent(WalletRechargeActivity.this, RechargeDetailActivity.class);
                            // The amount is sent as a float extra under the "intent_int" key, and
                            // the pay type's code under "intent_string".
                            intent.putExtra("intent_int", amount);
                            intent.putExtra("intent_string", payType.type);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showResult(resultCode);
                        }
                    });
        } else if (v.getId() == R.id.payType) {
            // Before showing, the popup is labelled with the other pay type, which is the one its
            // row switches to.
            if (null != payTypePopup && !payTypePopup.isShowing()) {
                if (payType == PayManager.PayType.WECHAT) {
                    payTypePopup.getViewHolder().setText(R.id.payTv, "支付宝支付");
                    payTypePopup.getViewHolder().setImageResource(R.id.payTypeIv, R.drawable.icon_ali_recharge);
                } else {
                    payTypePopup.getViewHolder().setText(R.id.payTv, "微信支付");
                    payTypePopup.getViewHolder().setImageResource(R.id.payTypeIv, R.drawable.icon_wechar_recharge);
                }
            }
            payTypePopup.showAtLocation(viewUtils.getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
