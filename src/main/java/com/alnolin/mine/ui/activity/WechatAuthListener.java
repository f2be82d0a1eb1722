/*
 * Receives the result of the WeChat authorization started on the withdraw binding screen. When the
 * user-info action finishes, it copies the name, icon, token and user id from the platform's
 * stored account into a ThirdLoginBean. It then clears that account and hands the bean to the
 * binding info screen before closing the binding screen. Cancel and error only close the loading
 * dialog, and error also clears the stored account.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alnolin.commonbase.bean.ThirdLoginBean;
import com.alnolin.commonbase.support.DialogHelper;

import java.util.HashMap;

class WechatAuthListener implements PlatformActionListener {
    final WithdrawBandActivity activity;

    WechatAuthListener(WithdrawBandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // 8: user info action finished
        if (i == 8) {
            ThirdLoginBean bindInfo = new ThirdLoginBean();
            bindInfo.platName = platform.getName();
            bindInfo.nickName = platform.getDb().getUserName();
            bindInfo.imagePath = platform.getDb().getUserIcon();
            bindInfo.token = platform.getDb().getToken();
            bindInfo.openId = platform.getDb().getUserId();
            // The fields are read from the platform db before removeAccount runs, so the bean
            // holds them after the stored account is cleared.
            platform.removeAccount(true);
            DialogHelper.getInstance().dismissDialog();
            activity.startActivity(new Intent(activity, WithdrawBandInfoActivity.class).putExtra("intent_bean", bindInfo));
            activity.finish();
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        DialogHelper.getInstance().dismissDialog();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        platform.removeAccount(true);
        Log.d("Debug-D", "error:" + i + throwable.getMessage() + "     " + platform.getDb().exportData());
        DialogHelper.getInstance().dismissDialog();
    }
}
