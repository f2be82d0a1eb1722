/*
 * Common base for the app's activities, built on ProjectActivity. It reports page start and end to
 * the analytics agent on resume and pause, and asks for storage or camera permission through an
 * explanation dialog before the framework's photo pickers run. It also wraps the shared loading
 * dialog and toasts, and ends the sport session when a "close_train_blue" result names the current
 * device.
 */
package com.alnolin.commonbase.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.umeng.analytics.MobclickAgent;
import com.ralrolor.projectframe.FrameTypes;
import com.ralrolor.projectframe.base.ProjectActivity;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.ToastUtils;

public abstract class BaseActivity extends ProjectActivity {

  /**
   * Returns null, after logging, when no class of that name can be loaded, so callers must check
   * the result.
   */
  public Class getClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      CommonUtils.logException(e);
    }
    return null;
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    MobclickAgent.onPageEnd(this.getClass().getName());
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this); //统计时长
    // Pages are keyed by the runtime class name, so each subclass is reported as its own page;
    // this start pairs with the onPageEnd call in onPause.
    MobclickAgent.onPageStart(this.getClass().getName());
  }

  @Override protected void setContentViewAfter() {
    super.setContentViewAfter();

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
  }

  @Override public void notifyActivity() {

  }

  /**
   * Only write-storage permission is checked. When it is missing, the dialog's right button
   * requests read and write storage with request code 100, and the left button does nothing. In
   * both cases this call returns without opening the picker; only an already granted permission
   * reaches super.systemPhoto().
   */
  @Override public void systemPhoto() {
    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      DialogHelper.getInstance().showMessageDialog(this, "应用需要请求储存权限，获取本地图片，用于上传图片信息", "取消", "确定",
          new DialogHelper.DialogListener() {
            @Override public void onButtonClick(DialogHelper.ButtonAction action) {
              if (action == DialogHelper.ButtonAction.RIGHT) {
                CommonUtils.requestPermissionsIfNeeded(BaseActivity.this, 100,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
              } else if (action == DialogHelper.ButtonAction.LEFT) {

              }
            }
          });
    } else {
      super.systemPhoto();
    }
  }

  @Override public void cameraPhoto(FrameTypes.PhotoCallback callback) {
    // Checks only the camera permission, but on the right button requests camera and both storage
    // permissions together, with the same request code 100 as systemPhoto.
    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      DialogHelper.getInstance().showMessageDialog(this, "应用需要请求相机权限，调用相机进行图片拍摄，用于上传图片信息", "取消", "确定",
          new DialogHelper.DialogListener() {
            @Override public void onButtonClick(DialogHelper.ButtonAction action) {
              if (action == DialogHelper.ButtonAction.RIGHT) {
                CommonUtils.requestPermissionsIfNeeded(BaseActivity.this, 100,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
              } else if (action == DialogHelper.ButtonAction.LEFT) {

              }
            }
          });
    } else {
      super.cameraPhoto(callback);
    }
  }

  ////////////////////////////////////////////Loding////////////////////////////////////

  public void showLoding() {
    showLoding(false);
  }

  /**
   * cancelable decides whether the user can dismiss the loading dialog; the no-argument form
   * passes false.
   */
  public void showLoding(boolean cancelable) {

    DialogHelper.getInstance().showLoadingDialog(this, cancelable);
  }

  public void closeLoding() {
    DialogHelper.getInstance().dismissDialog();
  }

  @Override public void onDateReceiver(ApiResult ar) {
    super.onDateReceiver(ar);

    if ("close_train_blue".equals(ar.getTaskId())) {
      //关闭训练
      Log.i("Debug-I", "  msg  "+ar.getResultString()+
              "   MacId  "+ BluetoothDeviceManager.getInstance().getMacId());
      // The result string carries a device id. The session is finished only when it equals the id
      // of the device BluetoothDeviceManager currently holds, so results for any other device are
      // ignored.
      if (ar.getResultString().equals(BluetoothDeviceManager.getInstance().getMacId())) {
        BluetoothDeviceManager.getInstance().finishSport();
      }
    }
  }

  ////////////////////////////////////////////Toast////////////////////////////////////

  public void toast(int id) {
    ToastUtils.showRes(id);
  }

  public void toast(String msg) {
    ToastUtils.showToast(ProjectContext.context, msg);
  }

  ////////////////////////////////////////////改变状态栏颜色////////////////////////////////////

  public void changeStatusBarColor(int resId) {
    getWindow().setStatusBarColor(ProjectContext.resources.getColor(resId));
  }
}
