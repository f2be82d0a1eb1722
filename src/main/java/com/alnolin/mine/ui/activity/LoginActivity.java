/*
 * Signs a user in by phone and password, or by QQ or Wechat authorization, each allowed only while
 * the agreement checkbox is ticked. Every path hands this activity to LoginManager as the
 * ResultCallback, so the outcome arrives in onResult. On success it opens the main screen by class
 * name and finishes; otherwise it toasts the message. initView prefills the last account and links
 * the agreement pages, and initData asks for storage and phone-state permissions, whose answer
 * lands in onRequestPermissionsResult.
 */
package com.alnolin.mine.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.mine.R;
import com.alnolin.tlive.im.util.TimUtils;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class LoginActivity extends BaseActivity implements ResultCallback {
    private String phone, password;//移动电话，密码
    /**
     * Set to true when any requested permission is denied and never reset in this class, so it
     * stays true after a later grant.
     */
    public boolean agreed;
    private CheckBox agreementCheckBox;
    private EditText phoneEditText;

    @Override
    protected void initView() {
        agreementCheckBox = (CheckBox) viewUtils.getView(R.id.check_pr);
        phoneEditText = (EditText) viewUtils.getView(R.id.phoneEt);
        // Prefills the phone field with the account saved under "user_account" and puts the cursor
        // after its last character.
        if (!TextUtils.isEmpty(ProjectContext.preferences.getString("user_account"))) {
            phoneEditText.setText(ProjectContext.preferences.getString("user_account"));
            phoneEditText.setSelection(ProjectContext.preferences.getString("user_account").length());
        }
        // The agreement pages open in BrowserActivity with the address under "intent_string" and
        // the page title under "intent_int".
        findViewById(R.id.dealTv).setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, BrowserActivity.class)
                .putExtra("intent_string", "http://wx.sportapp.example/useragreement.html")
                .putExtra("intent_int", "用户协议")));
        findViewById(R.id.privacyTv).setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, BrowserActivity.class)
                .putExtra("intent_string", "http://wx.sportapp.example/privacyagreement.html")
                .putExtra("intent_int", "隐私政策")));
    }


    @Override
    protected void initData() {
        // The request code 0x111f must match the check in onRequestPermissionsResult.
        CommonUtils.requestPermissionsIfNeeded(this, 0x111f, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {//登录
            phone = viewUtils.getText(R.id.phoneEt).toString();
            password = viewUtils.getText(R.id.pswEt).toString();
            // When validation fails, nothing more happens in this method.
            if (CommonUtils.checkPhoneAndPassword(phone, password)) {
                if (agreementCheckBox.isChecked()) {
                    LoginManager loginManager = LoginManager.getInstance();
                    // Copied into a local so the callback uses the account typed at click time,
                    // even if the phone field changes before the response arrives.
                    String account = phone;
                    DialogHelper.getInstance().showLoadingDialog(this, false);
                    // loginWithSession gets this activity as callback, so the login result is
                    // delivered to onResult.
                    ApiClient.getInstance().loginByPhone("updata_login", account, password, result -> loginManager.loginWithSession(this, account, this, result));
                } else {
                    ToastUtils.showToast(ProjectContext.appContext, "请勾选并同意用户协议与隐私政策！");
                }
            }

        } else if (v.getId() == R.id.registerTv) {//注册
            // RegisterActivity serves both registration and password reset; intent_int 2 is sent
            // from the register link and 1 from the forgot-password link.
            startActivity(new Intent(this, RegisterActivity.class)//需要带入到注册环节的参数用putExtra()
                    .putExtra("intent_int", 2));

        } else if (v.getId() == R.id.forgetTv) {//忘记密码
            startActivity(new Intent(this, RegisterActivity.class).putExtra("intent_int", 1));

        } else if (v.getId() == R.id.qqLogin) {//QQ第三方登录
            if (agreementCheckBox.isChecked()) {
                // Same agreement gate as phone login; the platform name selects the authorization
                // provider, and this activity again receives the result.
                LoginManager.getInstance().authorizeLogin(LoginActivity.this, "updata_login", QQ.NAME, false, this);
            } else {
                ToastUtils.showToast(ProjectContext.appContext, "请勾选并同意用户协议与隐私政策！");
            }

        } else if (v.getId() == R.id.weChatLogin) {
            if (agreementCheckBox.isChecked()) {
                LoginManager.getInstance().authorizeLogin(LoginActivity.this, "updata_login", Wechat.NAME, false, this);
            } else {
                ToastUtils.showToast(ProjectContext.appContext, "请勾选并同意用户协议与隐私政策！");
            }
        }

    }



    @Override
    public void onResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            try {
                // On success the IM side is prepared with the "USER_SING" preference before the
                // main screen opens, and finish() removes the login page from the back stack.
                TimUtils.getInstance().navToHome(LoginManager.getInstance().getPref("USER_SING"),
                        BaseContext.instance, 0);
                Intent intent = new Intent(this, Class.forName("com.cyrenex.app.ui.MainActivity"));
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                ToastUtils.showToast(ProjectContext.appContext, "登录失败");
                throw new NullPointerException("Can not find LoginActivity");
            }
        } else {
            // Falls back to a generic login-failed text when the result carries no message.
            ToastUtils.showToast(ProjectContext.appContext, NumberUtils.isEmpty(resultCode.getMessage()) ? "登录失败" : resultCode.getMessage());
        }
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_login;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x111f) {
            // Each grant result is checked, so one denial among the two permissions is enough to
            // set agreed and show the single toast below.
            for (int item : grantResults) {
                if (item == PackageManager.PERMISSION_DENIED) {
                    agreed = true;
                }
            }
            if (agreed) {
                ToastUtils.showToast(ProjectContext.appContext, "需要开启存储、状态权限");
            }
        }

    }
}
