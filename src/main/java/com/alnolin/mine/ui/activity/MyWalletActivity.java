/*
 * Shows the wallet balance, credits and unconverted calories from a wallet-info request, and
 * routes taps to the recharge, withdraw, coupon, detail and credit screens. The response map is
 * kept in walletData and handed to the withdraw and credit screens, so it must be loaded before
 * those taps are useful. The same fetch runs again when a "updata_my_wallet" result arrives, which
 * MyIntegralActivity posts after a conversion. A failed fetch shows the result as a toast and
 * closes the screen.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import app.text.TextBuilder;

import java.util.HashMap;

public class MyWalletActivity extends BaseActivity {

    /**
     * Null until the first successful fetch; replaced whole on each refetch.
     */
    private HashMap<String, Object> walletData; //个人钱包信息

    private CommonNavBar navBar;


    @Override
    protected int setContentById() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void initData() {
        showLoding();
        ApiClient.getInstance().getWalletInfo("walletInfo", data -> ApiClient.getInstance().handleResult(data, isSuccess -> {
            closeLoding();
            if (isSuccess == ResultCode.SUCCESS) {
                walletData = data.getResultMap();
                NumberUtils.parseValue(MapUtils.getString(data.getResultMap(), "wallet"));
                // The balance is stored in hundredths and divided by 100.0F for display; for
                // example a stored 1250 shows as "12.5".
                viewUtils.setText(R.id.walletTv, "" + NumberUtils.parseValue(MapUtils.getString(data.getResultMap(), "wallet")) / 100.0F);
                TextBuilder.bindText(data, "credits", viewUtils, R.id.integralTv);
                TextBuilder.bindText(data, "unconvertd_calorie", viewUtils, R.id.kcalTv);
            } else {
                // Any non-success code closes the wallet screen rather than leaving stale figures
                // shown.
                ToastUtils.showResult(isSuccess);
                finish();
            }
        }));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        // The left icon and the right "明细" text are the two buttons the click handler below
        // checks.
        navBar.setWhiteBarWithLeftIcon(R.drawable.select_common_return_white, "明细", "我的钱包");
        navBar.setRightTextColor(R.color.white);
        navBar.setTitleColor(R.color.white);
        navBar.setLineIsShow(false);

        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            } else if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                Intent intent = new Intent(this, WalletDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.payTv) {//充值
            Intent intent = new Intent(this, WalletRechargeActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.withdrawTv) {//提现
            // Only the exact string "0" counts as unbound; any other value goes to the withdraw
            // screen with the wallet map.
            if ("0".equals(MapUtils.getString(walletData, "bindwechat"))) {//未绑定
                Intent intent = new Intent(this, WithdrawBandActivity.class);
                startActivity(intent);
            } else {//已绑定
                Intent intent = new Intent(this, WithdrawActivity.class);
                intent.putExtra("intent_bean", walletData);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.couponsTv) {
            Intent intent = new Intent(this, DiscountsActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.integralLayout) {
            // Both the credit and calorie rows open the same screen with the same map;
            // MyIntegralActivity reads "wallet", "unconvertd_calorie" and "credits" from it.
            Intent intent = new Intent(this, MyIntegralActivity.class);
            intent.putExtra("intent_bean", walletData);
            startActivity(intent);
        } else if (view.getId() == R.id.kcalLayout) {
            Intent intent = new Intent(this, MyIntegralActivity.class);
            intent.putExtra("intent_bean", walletData);
            startActivity(intent);
        }
    }

    @Override
    public void onDateReceiver(ApiResult taskResult) {
        super.onDateReceiver(taskResult);
        // Reloads with the same steps as initData, so the balance, credits and calories shown here
        // catch up after a conversion elsewhere.
        if ("updata_my_wallet".equals(taskResult.getTaskId())) {
            showLoding();
            ApiClient.getInstance().getWalletInfo("walletInfo", data -> ApiClient.getInstance().handleResult(data, isSuccess -> {
                closeLoding();
                if (isSuccess == ResultCode.SUCCESS) {
                    walletData = data.getResultMap();
                    NumberUtils.parseValue(MapUtils.getString(data.getResultMap(), "wallet"));
                    viewUtils.setText(R.id.walletTv, "" + NumberUtils.parseValue(MapUtils.getString(data.getResultMap(), "wallet")) / 100.0F);
                    TextBuilder.bindText(data, "credits", viewUtils, R.id.integralTv);
                    TextBuilder.bindText(data, "unconvertd_calorie", viewUtils, R.id.kcalTv);
                } else {
                    ToastUtils.showResult(isSuccess);
                    finish();
                }
            }));
        }
    }
}
