/*
 * Starts WeChat authorization to bind a withdraw account. A tap on the bind button authorizes,
 * shows a loading dialog and registers a WechatAuthListener. The listener then takes over, either
 * opening the info screen or closing the dialog.
 */
package com.alnolin.mine.ui.activity;

import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;

/**
 * 绑定微信
 */
public class WithdrawBandActivity extends BaseActivity {
    private CommonNavBar navBar;

    @Override
    protected int setContentById() {
        return R.layout.activity_withdraw_band;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.NavBar);
        navBar.setTitle("");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bandTv) {
            Log.d("Debug-D", "授权登录");
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.SSOSetting(false);
            wechat.authorize();
            DialogHelper.getInstance().showLoadingDialog(this, false);
            // The listener is set before showUser, so the user-info result (action 8) reaches it
            // and fills the bind data.
            wechat.setPlatformActionListener(new WechatAuthListener(this));
            wechat.showUser(null);
        }
    }
}
