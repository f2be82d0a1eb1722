/*
 * Shows a finished withdrawal using the map built by the withdraw screen: icon, nickname and the
 * money amount in yuan. Leaving through either the left nav button or the next button posts the
 * same wallet-update task on BaseContext before closing. That way both exits announce the change.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.HashMap;

/**
 * 钱包提现完成
 */
public class WithdrawSuccActivity extends BaseActivity {
    private CommonNavBar navBar;

    private HashMap<String, Object> userInfo;

    @Override
    protected int setContentById() {
        return R.layout.activity_withdraw_succ;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.NavBar);
        navBar.setTitle("提现详情");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        // Only the first left nav button is handled. Other nav buttons do nothing.
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                ApiResult task = new ApiResult();
                task.setTaskId("updata_my_wallet");
                BaseContext.instance.post(task);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The extra is cast to a HashMap. It is the withdraw screen's user map with money added.
        userInfo = (HashMap) getIntent().getSerializableExtra("intent_bean");
        ImageLoader.loadHeadImage(this, MapUtils.getString(userInfo, "icon_url"), (ImageView) viewUtils.findView(R.id.headIcon));
        viewUtils.setText(R.id.nickTv, MapUtils.getString(userInfo, "nickname"));
        // money holds the float amount stored by the withdraw screen, and 元 is appended here.
        viewUtils.setText(R.id.moneyTv, MapUtils.getString(userInfo, "money") + "元");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextTv) {
            // This is the same event as the nav back button, so each exit path posts it once
            // before closing.
            ApiResult task = new ApiResult();
            task.setTaskId("updata_my_wallet");
            BaseContext.instance.post(task);
            finish();
        }
    }
}
