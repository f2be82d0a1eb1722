/*
 * Shows a completed top-up: the amount and payment type passed in by the caller. The nav bar's
 * left button and the pay button both post an ApiResult tagged "updata_my_wallet" through
 * BaseContext.instance and then close the screen, so the wallet gets refreshed.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.model.ApiResult;

// 充值详情
public class RechargeDetailActivity extends BaseActivity {

    //    导航栏
    private CommonNavBar navBar;

    private float amount;
    private int payType;
    @Override
    protected int setContentById() {
        return R.layout.activity_recharge_detail;
    }

    @Override
    protected void initData() {
        // The amount arrives as a float under "intent_int" and the pay type as an int under
        // "intent_string"; callers must use these exact key and type pairs, or the defaults 0 and
        // 1 apply.
        amount = getIntent().getFloatExtra("intent_int", 0);
        payType = getIntent().getIntExtra("intent_string", 1);
        // Type 1, which is also the default, selects the first label; any other value selects the
        // second.
        viewUtils.setText(R.id.payType, payType == 1 ? "微信支付" : "支付宝支付");
        // The float is appended as is, so 50f shows as "¥50.0".
        viewUtils.setText(R.id.moneyTv, "¥" + amount);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle("充值详情");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarButton button) {
                // Only the left-first button acts; other nav bar buttons are ignored.
                if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                    ApiResult result = new ApiResult();
                    result.setTaskId("updata_my_wallet");
                    BaseContext.instance.post(result);
                    finish();
                    //刷新钱包
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.payTv) {
            // Posts the same wallet refresh as the nav bar's back button before closing.
            ApiResult result = new ApiResult();
            result.setTaskId("updata_my_wallet");
            BaseContext.instance.post(result);
            finish();
            finish();
        }
    }
}
