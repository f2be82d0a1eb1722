/*
 * Base for training screens that, when the user leaves while connected, try to keep the device
 * session in a floating window; subclasses supply the upload and the close step.
 */
package com.alnolin.train.activity;

import android.content.Intent;

import com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;

public abstract class TrainingBaseActivity extends BaseActivity {

    public abstract void uploadSportData();

    public abstract void exitActivity();

    public void checkFloatingPermission() {
        // With overlay permission granted, the float window is shown and the screen finishes;
        // otherwise the permission request is launched and its result is handled in
        // onActivityResult.
        if (FloatingPermissionCompat.get().check(this)) {
            BluetoothDeviceManager.getInstance().showFloatWindow();
            finish();
        } else {
            FloatingPermissionCompat.get().apply(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            boolean isAllow = FloatingPermissionCompat.get().check(this);
            if (isAllow) {
                BluetoothDeviceManager.getInstance().showFloatWindow();
                exitActivity();
            } else {
                // When permission is still denied, confirming uploads the data, unbinds and
                // finishes, while cancelling leaves everything as it is.
                DialogHelper.getInstance().showConfirmDialog(this, "开启悬浮窗失败,是否关闭蓝牙连接", getString(R.string.Cancel), getString(R.string.Confirm), buttonAction -> {
                    if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                        uploadSportData();
                        BluetoothDeviceManager.getInstance().unbindDevice();
                        finish();
                    }
                });
            }
        }
    }
}
