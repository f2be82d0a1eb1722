/*
 * Application-wide singleton that publishes itself through a static instance, counts started
 * activities to tell whether the app is in the foreground, and, when loadStartupData is called in
 * the main process, starts a background options load and requests user info and training types,
 * keeping each result only on success. Readers of instance must wait for onCreate, and onTerminate
 * clears it again.
 */
package com.alnolin.commonbase.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.util.CommonUtils;

import com.amap.api.location.AMapLocation;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.AmountOptions;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;

public class BaseContext extends ProjectContext {
    /**
     * Set in onCreate and cleared in onTerminate, so it is null before the application object has
     * been created.
     */
    public static BaseContext instance;

    public ApiResult userInfo;
    public ApiResult trainTypes;
    public AMapLocation location;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Only start and stop are counted. When one activity opens another, Android starts the new
        // one before stopping the old, so the count goes 1, 2, 1 and does not drop to zero in the
        // middle of the switch.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                ++startedActivityCount;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --startedActivityCount;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) { }
            @Override
            public void onActivityResumed(Activity activity) { }
            @Override
            public void onActivityPaused(Activity activity) { }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    private int startedActivityCount = 0;


    public void loadStartupData() {
        String appName = CommonUtils.getProcessName(this, android.os.Process.myPid());
        // Helper processes of the same app run this Application class too. Only the process whose
        // name equals the package name, compared ignoring case, loads data, and a null process
        // name counts as not main.
        boolean isMainProcess = appName != null && appName.equalsIgnoreCase(CommonUtils.getOwnPackageInfo(this).packageName);
        if (!isMainProcess) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                AmountOptions.getInstance().initOptions();
            }
        }.start();

        // 获取登录用户信息
        if (LoginManager.getInstance().isLoggedIn()) {
            // Requested only when a login is stored. A non-SUCCESS code leaves userInfo at its
            // previous value, which is null on first start.
            ApiClient.getInstance().getUserInfo("Userinfo", LoginManager.getInstance().getToken(),"", "1", true, apiResult -> {
                ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                    if (resultCode == ResultCode.SUCCESS) {
                        userInfo = apiResult;
                    }
                });
            });
        }

        // 获取训练类型列表
        ApiClient.getInstance().getTrainTypes("getTraintypes", apiResult -> {
            ApiClient.getInstance().handleResult(apiResult, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    trainTypes = apiResult;
                }
            });
        });
    }

    public boolean isAppInForeground() {
        return startedActivityCount > 0;
    }

    private boolean ready;

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
