/*
 * Settings menu in which each row starts a child screen and the logout row asks for confirmation
 * first. When the user confirms, it resets the BleManager if it reports a connection, and sends
 * the logout request while the token is still present. It then clears local login state, signs out
 * of chat through TimUtils, opens the login screen and finishes every other activity. It also
 * closes itself when a result tagged "updata_change_phone" arrives through onDateReceiver.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.DefaultCallback;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.alnolin.tlive.im.util.TimUtils;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.AppManager;

public class SettingActivity extends BaseActivity {

    private CommonNavBar navBar;

    @Override
    protected int setContentById() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.SettingActivity_text1));
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.mineData) {
            //个人资料
            startActivity(new Intent(this, MineDataActivity.class));
        } else if (i == R.id.bindingTv) {
            //第三方绑定
            startActivity(new Intent(this, AccountBindingActivity.class));
        } else if (i == R.id.clearTv) {
            //清除缓存
            startActivity(new Intent(this, ClearCacheActivity.class));
        } else if (i == R.id.tickTv) {
            //意见反馈
            startActivity(new Intent(this, IdeaActivity.class));
        } else if (i == R.id.aboutTv) {
            //关于
            startActivity(new Intent(this, AboutActivity.class));
        } else if (i == R.id.loginOut) {
            //退出登录

            DialogHelper.getInstance().showConfirmDialog(SettingActivity.this,
                    getResources().getString(R.string.SettingActivity_text8), getResources().getString(R.string.Cancel),
                    getResources().getString(R.string.exit), resultCode -> {
                        // Only the RIGHT button, labelled with the exit string, acts; the cancel
                        // button leaves everything unchanged.
                        if (resultCode == DialogHelper.ButtonAction.RIGHT) {
                            if (com.tormeria.mylibrary.ble.BleManager.isConnected) {
                                com.tormeria.mylibrary.ble.BleManager.getInstance().reset();
                            }
                            LoginManager loginManager = LoginManager.getInstance();
                            // Sent with the current token before logout, since clearing
                            // first would leave nothing to send.
                            ApiClient.getInstance().logout("logout", loginManager.getToken(), DefaultCallback.INSTANCE);
                            loginManager.logout();

                            TimUtils.getInstance().imLogout();
                            // The login screen is started before the others are finished so that
                            // the exception list below keeps it alive.
                            startActivity(new Intent(this, LoginActivity.class));

                            // Finishes every tracked activity except LoginActivity, including this
                            // settings screen.
                            AppManager.getInstance().finishAllExcept(new Class[]{LoginActivity.class});
                        }
                    });
        } else if (i == R.id.notifyTv) {
            //消息通知
            startActivity(new Intent(this, NotifySettingActivity.class));
        }
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        super.onDateReceiver(result);
        String tag = result.getTaskId();
        // The task id of the result is the request tag, compared here against the phone-change
        // tag.
        if ("updata_change_phone".equals(tag)) {
            finish();
        }
    }
}
