/*
 * Keeps login state in `ProjectContext.sharedPref`, where a non-empty "token" entry means logged
 * in. Password and third-party logins both end in `saveUserData` and `saveUserSig`. Those write
 * the user and trainer maps, the account type and the user signature into the preferences, close
 * the loading dialog and report SUCCESS to the caller's `ResultCallback`. Third-party login first
 * authorizes with ShareSDK. Its `onComplete` sends the platform token and user id to
 * `loginSocial`, and a "-2" reply code opens the phone-binding screen. `logout` clears the
 * preferences but keeps the last account and the first-run flag, and `refreshUserInfo` reloads the
 * user map while preserving the token.
 */
package com.alnolin.commonbase.api;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.bean.ThirdLoginBean;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

/**
 * Lazily created singleton. It holds no fields of its own, and every value lives in the shared
 * preferences.
 */
public class LoginManager {
    // 单例
    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Raw preference lookup that all other key reads (and the aliases at the end) go through.
     */
    public String getPref(String key) {
        return ProjectContext.sharedPref.getString(key);
    }

    public String getToken() {
        // Null and empty both collapse to "", so callers can concatenate the result without a null
        // check.
        if (!TextUtils.isEmpty(ProjectContext.sharedPref.getString("token"))) {
            return ProjectContext.sharedPref.getString("token");
        }
        return "";
    }

    /**
     * 判断是否已登录
     *
     * @return true-已登录
     */
    public boolean isLoggedIn() {
        // Login state is derived only from the stored token, not from `BaseContext.userInfo`.
        return !TextUtils.isEmpty(ProjectContext.sharedPref.getString("token"));
    }

    /**
     * 注销
     */
    public void logout() {
        // The account is read before `clear()` because `clear()` wipes it. Afterward only
        // "NOT_FIRST" and "user_account" survive in the preferences.
        String account = ProjectContext.sharedPref.getString("user_account");
        ProjectContext.sharedPref.clear();
        ProjectContext.sharedPref.putBoolean("NOT_FIRST", true);
        ProjectContext.sharedPref.putString("user_account", account);
        // 清除基础数据
        BaseContext.instance.userInfo = null;
    }

    /**
     * 第三方授权登录
     *
     * @param platform  qq or weixin or sina
     * @param isBinding 授权通过后是否需要绑定手机
     * @param listener  execute callback after process login
     */
    public void authorizeLogin(final BaseActivity activity, final String accountType, String platform, final boolean isBinding, final ResultCallback listener) {
        Log.d("Debug-D", "授权登录");
        Platform plat = ShareSDK.getPlatform(platform);
        // The loading dialog is shown before the listener is attached. Each of the three listener
        // paths below is responsible for dismissing it.
        plat.SSOSetting(false);
        DialogHelper.getInstance().showLoadingDialog(activity, false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> arg2) {
                // Only the user-info action, which is the one `showUser` produces, triggers the
                // server login. The token and user id are copied into `param` so they outlive
                // `removeAccount` below.
                if (action == Platform.ACTION_USER_INFOR) {
                    final ThirdLoginBean param = new ThirdLoginBean();
                    param.platName = platform.getName();
                    param.token = platform.getDb().getToken();
                    param.openId = platform.getDb().getUserId();
                    param.isBinding = isBinding;
                    // The social login passes an empty account type to `saveUserData`, so
                    // "user_account" is set to "" on success.
                    ApiClient.getInstance().loginSocial("ThridLogin", param.platName, param.token, param.openId, "", "", result -> {
                        ApiClient.getInstance().handleResult(result, resultCode -> {
                            DialogHelper.getInstance().dismissDialog();
                            if (resultCode == ResultCode.SUCCESS) {
                                saveUserData(result, "");
                                saveUserSig(MapUtils.getString(result.getResultMap(), "userSig"),
                                        listener);
                            } else {
                                // Reply code "-2" opens the binding screen with the third-party
                                // credentials instead of finishing the login. The caller's
                                // listener is not called on this path.
                                if ("-2".equals(MapUtils.getString(result.getResultMap(), "code"))) {
                                    try {
                                        activity.startActivity(new Intent(activity, Class.forName("com.alnolin.mine.ui.activity.BindingActivity"))
                                                .putExtra("intent_bean", param));
                                    } catch (ClassNotFoundException e) {
                                        // A missing activity class is rethrown as an unchecked
                                        // exception, so the caller does not have to handle
                                        // `ClassNotFoundException`.
                                        throw new NullPointerException("Can not find LoginActivity");
                                    }
                                } else {
                                    String mess = resultCode.getMessage();
                                    ToastUtils.show(ProjectContext.context, mess);
                                }
                            }
                        });
                    });
                    // This runs right after the request is sent, without waiting for its reply.
                    // The credentials needed later are already in `param`.
                    platform.removeAccount(true);
                }
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                DialogHelper.getInstance().dismissDialog();
                if (listener != null) {
                    // Cancelling reports FAIL with a fixed message. The dialog dismiss call is
                    // repeated after the callback as well.
                    listener.onResult(ResultCode.FAIL.setMessage("取消授权登录!", ""));
                }
                DialogHelper.getInstance().dismissDialog();
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                // The cached authorization is dropped on error so the next attempt starts fresh.
                platform.removeAccount(true);
                Log.d("Debug-D", "error:" + action + t.getMessage());
                DialogHelper.getInstance().dismissDialog();
                if (listener != null) {
                    listener.onResult(ResultCode.FAIL.setMessage("授权失败，客户端未安装或版本过低!", ""));
                }
                DialogHelper.getInstance().dismissDialog();
            }
        });
        // Starts authorization plus user-info retrieval. Every outcome arrives through the
        // listener above, not as a return value.
        plat.showUser(null);// 授权并获取用户信息
    }

    /**
     * 检查登录状态，未登录时跳转到登录界面
     *
     * @param activity 调用该方法的activity
     * @return true-已登录, false-未登录, 否则跳转到登录界面
     */
    public boolean checkLogin(BaseActivity activity) {
        // When not logged in, the login screen is opened and false is returned. Callers such as
        // `PayManager` simply stop on false.
        if (!isLoggedIn()) {
            try {
                activity.viewUtils.openActivity(activity, Class.forName("com.alnolin.mine.ui.activity.LoginActivity"), true);
                return false;
            } catch (ClassNotFoundException e) {
                throw new NullPointerException("Can not find LoginActivity");
            }
        }
        return true;
    }

    /**
     * 保存用户信息和userSig
     *
     * @param activity
     * @param result
     * @param listener
     */
    public void loginWithSession(BaseActivity activity, String accountType, ResultCallback listener, ApiResult result) {
        // Shared tail of a password login: on success it stores the data and reports SUCCESS
        // through `saveUserSig`. On failure it closes the dialog and passes the server message on
        // as FAIL.
        ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                // 存储用户信息session
                saveUserData(result, accountType);
                saveUserSig(MapUtils.getString(result.getResultMap(), "userSig"), listener);
            } else {
                String mess = resultCode.getMessage();
                DialogHelper.getInstance().dismissDialog();
                if (listener != null) {
                    listener.onResult(ResultCode.FAIL.setMessage(mess, ""));
                }
            }
        });
    }

    /**
     * 跳转首页
     *
     * @param result
     */
    public static void navigateToMain(ApiResult result) {
        // The result code is not inspected. Once `handleResult` calls back, the main screen opens
        // and the current activity finishes, but only if a current activity exists.
        ApiClient.getInstance().handleResult(result, resultCode -> {
            if (AppManager.getInstance().currentActivity() != null) {
                try {
                    AppManager.getInstance().currentActivity().startActivity(new Intent(AppManager.getInstance().currentActivity(),
                            Class.forName("com.cyrenex.app.ui.MainActivity")));
                    AppManager.getInstance().currentActivity().finish();
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }
        });
    }

    public void refreshUserInfo() {
        // 访问后台接口获取用户信息保存本地
        ApiClient.getInstance().getUserInfo("Userinfo", getInstance().getToken(), "", "", true, result -> {
            ApiClient.getInstance().handleResult(result, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    // The token is read before `putAll` so that a "token" key inside the user map
                    // cannot replace it. The saved token is written back right after.
                    String token = getInstance().getToken();
                    // 存储用户信息
                    ProjectContext.sharedPref.putAll(MapUtils
                            .getMap(result.getResultMap(), "user"));
                    ProjectContext.sharedPref.putString("token", token);
                    // 通知用户数据已更新
                    ApiResult refreshUserResult = new ApiResult();
                    // The "updata_user_info" task id is what listeners on `BaseContext` receive to
                    // know that user data changed.
                    refreshUserResult.setTaskId("updata_user_info");
                    BaseContext.instance.post(refreshUserResult);
                }
            });
        });
    }


    public void saveUserData(ApiResult result, String accountType) {
        // The "user" and "trainer" maps are merged into the preferences, and a key in both keeps
        // the trainer value. The account type is written last.
        ProjectContext.sharedPref.putAll(MapUtils.getMap(result
                .getResultMap(), "user"));
        ProjectContext.sharedPref.putAll(MapUtils.getMap(result.getResultMap(), "trainer"));
        ProjectContext.sharedPref.putString("user_account", accountType);
    }

    public void saveUserSig(String userSig, ResultCallback listener) {
        // The signature is stored under "USER_SING". The dialog is closed and SUCCESS reported
        // here, so both login paths end through this method.
        ProjectContext.sharedPref.putString("USER_SING", userSig);
        DialogHelper.getInstance().dismissDialog();
        if (listener != null) {
            listener.onResult(ResultCode.SUCCESS);
        }
    }

    // Other names the callers use for the members above.
    public String getUserInfo(String key) { return getPref(key); }
    /**
     * Same lookup as `getPref`, so a missing key behaves exactly as it does there.
     */
    public String getValue(String key) { return getPref(key); }
    public String getString(String key) { return getPref(key); }
}
