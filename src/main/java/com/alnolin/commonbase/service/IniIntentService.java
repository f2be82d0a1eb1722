/*
 * Keeps trying to reconnect a saved Bluetooth wearable. After a handled start, connectRunnable
 * runs every ten seconds. On each run, when BleManager reports no connection, an address is saved
 * under "WearFitAddress" and the app is in the foreground, it scans for and connects to that
 * address.
 */
package com.alnolin.commonbase.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnolin.commonbase.app.BaseContext;
import com.tormeria.mylibrary.ble.BleManager;
import com.ralrolor.projectframe.base.ProjectContext;

public class IniIntentService extends IntentService {
  public static void start(Context context) {
    Intent serviceIntent = new Intent(context, IniIntentService.class);
    serviceIntent.setAction("sample.service.IniIntentService");
    context.startService(serviceIntent);
  }

  public IniIntentService() {
    super("IniIntentService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    if (intent != null && intent.getAction().equals("sample.service.IniIntentService")) {
      messageHandler.postDelayed(connectRunnable, 10000);
    }
  }

  //未连接时每10秒尝试连接一次
  Runnable connectRunnable = new Runnable() {
    @Override public void run() {
      if (!BleManager.isConnected) {
        if (!TextUtils.isEmpty(ProjectContext.preferences.getString("WearFitAddress"))
            && BaseContext.instance.isAppInForeground()) {

          BleManager.getInstance().scanAndConnect(false, ProjectContext.preferences.getString("WearFitAddress"));
        }
      }
      messageHandler.sendEmptyMessage(1);
    }
  };

  /**
   * Built on the thread that constructs the service, so the cycle runs on that thread's looper and
   * continues after onHandleIntent returns. Each message 1 schedules the next run 10000 ms later,
   * and every handled start adds one more cycle.
   */
  Handler messageHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        messageHandler.postDelayed(connectRunnable, 10000);
      }
    }
  };
}
