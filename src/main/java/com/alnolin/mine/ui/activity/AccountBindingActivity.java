/*
 * Lets the user manage linked accounts. It reflects the WeChat and QQ binding flags stored in
 * login preferences, shows the bound phone number, and routes to phone change, re-registration or
 * account cancellation. Switching either social toggle on starts an authorized login under the
 * "updata_login" task, with this activity as the callback; switching it off sends no request.
 * onResume rereads the "wxbind" and "qqbind" preferences, so the toggles show the stored state
 * each time the screen comes back to the front.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import app.text.TextBuilder;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.base.model.ApiResult;

/*
 * 文件名:AccountBindingActivity.java
 * 描述:账号绑定
 */
public class AccountBindingActivity extends BaseActivity implements ResultCallback {
    private CommonNavBar navBar;
    private ToggleButton wechatToggle, qqToggle;

    @Override
    protected void initData() {

    }

    @Override
    protected int setContentById() {
        return R.layout.activity_account_binding;
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.AccountBindingActivity_text1));
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        wechatToggle = viewUtils.getView(R.id.tbtn_wechat);
        qqToggle = viewUtils.getView(R.id.tbtn_QQ);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opens RegisterActivity in mode 3 with the stored phone number passed along.
        if (view.getId() == R.id.recomposeTV) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("intent_int", 3);
            intent.putExtra("intent_string", LoginManager.getInstance().getPref("phone"));
            startActivity(intent);
        } else if (id == R.id.tbtn_wechat) {
            Log.d("Debug-D", TextBuilder.start("switchW:").append(wechatToggle.isChecked()).toString());
            // The toggle has already flipped when the click arrives, so isChecked reports the new
            // state; only turning it on sends a binding request.
            if (wechatToggle.isChecked()) {
                LoginManager.getInstance().authorizeLogin(this, "updata_login", Wechat.NAME, true, this);
            }
        } else if (id == R.id.tbtn_QQ) {
            if (qqToggle.isChecked())
                LoginManager.getInstance().authorizeLogin(this, "updata_login", QQ.NAME, true, this);
        } else if (id == R.id.changePhoneTV) {
            startActivity(new Intent(this,ChangePhonePreActivity.class));
        }else if (id == R.id.cut_user) {
            startActivity(new Intent(this, AccountCancleActivity.class));
        }
}

    @Override
    public void onDateReceiver(ApiResult apiResult) {
        super.onDateReceiver(apiResult);
        // Results for the "updata_change_phone" task close this screen, after the base class has
        // handled them.
        if("updata_change_phone".equals(apiResult.getTaskId())){
            finish();
        }
    }


    @Override
    public void onResult(ResultCode code) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Debug-D",TextBuilder.start("wxbind:").append(LoginManager.getInstance().getPref("wxbind")).toString());
        // A flag counts as bound only when its preference is exactly "1"; null or any other value
        // shows as unbound.
        wechatToggle.setChecked(("1").equals(LoginManager.getInstance().getPref("wxbind")));
        qqToggle.setChecked(("1").equals(LoginManager.getInstance().getPref("qqbind")));
        TextBuilder.bindPrefText("phone",viewUtils,R.id.phonetV);
    }
}
