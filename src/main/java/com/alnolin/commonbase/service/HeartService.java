/*
 * Runs step counting alongside the app. Each start puts the user id, a zero starting step and the
 * login token on the TodayStepService intent, then starts and binds to that service. When the
 * binding connects, the current step count is read once, saved to preferences as text and
 * announced with an "updata_user_step" result on BaseContext. The same count is uploaded when this
 * service is destroyed, before it unbinds and stops the step service.
 */
package com.alnolin.commonbase.service;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.today.step.lib.TodayStepService;
import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.TodayStepManager;

/**
 * 运动计步
 */
public class HeartService extends Service {
  private Intent serviceIntent;
  private ISportStepInterface stepService;//接口服务对象
  private ServiceConnection serviceConnection;//连接对象

  /**
   * 计步服务返回的步数，销毁时上传
   */
  private int stepSum = 0;

  @Override public IBinder onBind(Intent intent) {
    return new HeartBinder();
  }

  @Override public void onCreate() {
    super.onCreate();
    Application application = getApplication();
    //获得用户ID
    LoginManager.getInstance().getPref("user_id");
    TodayStepManager.init(application);
    //计步
    serviceIntent = new Intent(this, TodayStepService.class);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    toUpload();
    // serviceConnection stays null until onStartCommand has run; in that case there is nothing to
    // unbind.
    if (serviceConnection != null) {
      unbindService(serviceConnection);
    }
    stopService(serviceIntent);
    Log.d("Debug-D", "销毁service");
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i("Debug-I", "onStartCommand");
    serviceIntent.putExtra("intent_user_id", LoginManager.getInstance().getPref("user_id"));
    serviceIntent.putExtra("intent_user_step", 0f);
    serviceIntent.putExtra("intent_user_TOKEN", LoginManager.getInstance().getToken());

    startService(serviceIntent);
    serviceConnection = new ServiceConnection() {
      @Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        stepService = ISportStepInterface.Stub.asInterface(iBinder);
        try {
          // The count is read only once per connection, so the value uploaded in onDestroy is the
          // one read here, or 0 if no connection was ever made.
          stepSum = stepService.getCurrentTimeSportStep();
          Log.i("Debug-I", "mStepSum:" + stepSum);
          // the exercise page shows the phone's count on "updata_user_step"
          ProjectContext.preferences.putString("user_stepnumber", stepSum + "");
          ApiResult result = new ApiResult();
          result.setTaskId("updata_user_step");
          BaseContext.instance.post(result);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }

      @Override public void onServiceDisconnected(ComponentName componentName) {
      }
    };
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    return super.onStartCommand(intent, Service.START_STICKY, startId);
  }

  private void toUpload() {
    ApiClient.getInstance().uploadFootstep(stepSum + "", result -> {
    });
  }

  private class HeartBinder extends Binder {

  }
}
