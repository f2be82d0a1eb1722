/*
 * Shows the wallet balance and lets the user withdraw money or unbind the linked WeChat account.
 * The user map comes from the launching intent or, when the intent carries none, from a
 * wallet-info request. In both cases the wallet value is divided by 100 to give balance. A
 * withdraw click checks the typed amount against the balance and the limits, sends it in fen, and
 * on success passes the same map, plus the amount under money, to the success screen. Unbinding
 * asks for confirmation, posts a wallet-update task and returns to the binding screen.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 钱包提现
 */
public class WithdrawActivity extends BaseActivity {
    private CommonNavBar navBar;

    /**
     * balance is in yuan and is derived from the wallet value. withdrawAmount keeps the last
     * parsed input so the success callback can store it in the map.
     */
    private float balance, withdrawAmount;
    /**
     * Holds the user's wallet data. It is forwarded to the success screen with a money entry
     * added.
     */
    private HashMap<String, Object> userInfo;

    @Override
    protected int setContentById() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.NavBar);
        navBar.setTitle("提现");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected void initData() {
        // The intent extra is cast to a HashMap. When the extra is absent, the data is fetched
        // over the network instead.
        userInfo = (HashMap) getIntent().getSerializableExtra("intent_bean");
        if (userInfo == null) {
            showLoding();
            ApiClient.getInstance().getWalletInfo("walletInfo", apiResult ->
                    ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                        closeLoding();
                        if (resultCode == ResultCode.SUCCESS) {
                            userInfo = apiResult.getResultMap();
                            // The wallet value is divided by 100. For example, 12345 becomes
                            // 123.45 and shows as "123.45元".
                            balance = NumberUtils.toFloat(MapUtils.getString(userInfo, "wallet")) / 100f;
                            ImageLoader.loadHeadImage(this, MapUtils.getString(userInfo, "icon_url"), (ImageView) viewUtils.findView(R.id.headIcon));
                            viewUtils.setText(R.id.nickTv, MapUtils.getString(userInfo, "nickname"));
                            viewUtils.setText(R.id.moneyTv, balance + "元");
                        } else {
                            ToastUtils.show(resultCode);
                            // A failed load shows the result code and closes the screen, so no
                            // balance is ever left unshown.
                            finish();
                        }
                    }));
        } else {
            ImageLoader.loadHeadImage(this, MapUtils.getString(userInfo, "icon_url"), (ImageView) viewUtils.findView(R.id.headIcon));
            viewUtils.setText(R.id.nickTv, MapUtils.getString(userInfo, "nickname"));
            balance = NumberUtils.toFloat(MapUtils.getString(userInfo, "wallet")) / 100f;
            viewUtils.setText(R.id.moneyTv, balance + "元");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payTv) {
            // The checks run in order: balance at least 1, amount at least 1, amount not above
            // balance, amount not above 20000. The first failing check shows its toast and stops
            // the click.
            if (balance < 1) {
                ToastUtils.show(ProjectContext.appContext, "余额大于1元才能提现");
                return;
            }
            withdrawAmount = NumberUtils.toFloat(viewUtils.getText(R.id.moneyEt).toString());
            if (withdrawAmount < 1) {
                ToastUtils.show(ProjectContext.appContext, "提现金额需大于1元");
                return;
            }
            if (withdrawAmount > balance) {
                ToastUtils.show(ProjectContext.appContext, "提现金额不能大于余额");
                return;
            }
            if (withdrawAmount > 20000) {
                ToastUtils.show(ProjectContext.appContext, "提现金额不能大于20000元");
                return;
            }
            // The loading dialog stays up until the result callback closes it, on both success and
            // failure.
            showLoding();
            // The amount goes to the server in fen as an integer string, and anything below a fen
            // is dropped toward zero. For example, 5.5 is sent as "550".
            ApiClient.getInstance().walletWithdraw("walletWithdraw",
                    new StringBuilder().append(new BigDecimal(Float.toString(withdrawAmount)).movePointRight(2).intValue()).append("").toString(), apiResult ->
                            ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                                closeLoding();
                                if (resultCode == ResultCode.SUCCESS) {
                                    // money is stored as the float yuan amount. The success screen
                                    // shows it with 元 appended.
                                    userInfo.put("money", withdrawAmount);
                                    startActivity(new Intent(this, WithdrawSuccActivity.class).putExtra("intent_bean", userInfo));
                                    finish();
                                } else {
                                    ToastUtils.show(resultCode);
                                }
                            }));
        } else if (v.getId() == R.id.delTv) {
            // The prompt names the bound nickname. Only the right button starts the unbind
            // request, and any other button does nothing here.
            DialogHelper.getInstance().showMessageDialog(this, new StringBuilder("您是否解除绑定 [ ")
                    .append(MapUtils.getString(userInfo, "nickname")).append(" ] 微信号？").toString(),
                    getString(R.string.Cancel), "解除", buttonAction -> {
                        if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                            showLoding();
                            ApiClient.getInstance().unbindWechat("walletWithdraw", apiResult ->
                                    ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                                        closeLoding();
                                        if (resultCode == ResultCode.SUCCESS) {
                                            // Posts a wallet-update event on BaseContext, the same
                                            // task id that the success screen posts.
                                            ApiResult task = new ApiResult();
                                            task.setTaskId("updata_my_wallet");
                                            BaseContext.instance.post(task);
                                            // After a successful unbind the user goes back to the
                                            // binding screen and this screen closes.
                                            startActivity(new Intent(this, WithdrawBandActivity.class));
                                            finish();
                                        } else {
                                            ToastUtils.show(resultCode);
                                        }
                                    }));
                        }
                    });
        }
    }
}
