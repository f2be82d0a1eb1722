/*
 * Shows the connected band's address and battery level, and the bytes its update characteristic
 * reports. initData redraws the band info from BleManager, and so does every app event other than
 * EXTRA_DATA, which means connect and disconnect events refresh it. An EXTRA_DATA event with a
 * byte array under "otaData" replaces the state text with that data in hex. The check button only
 * reports that no update is available, and only while connected.
 */
package com.alnolin.train.activity;

import android.view.View;

import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.ToastUtils;
import com.tormeria.mylibrary.ble.BleManager;

/**
 * Firmware of the band: shows the band (address, battery) and the replies of its update
 * characteristic (task EXTRA_DATA, bytes under "otaData"). There is no firmware to offer, so a
 * check says so.
 */
public class WearFitUpdataActivity extends WearFitBaseActivity {
    public static final String ACTION_OTA_DATA = "com.tormeria.ourtoken.bluetooth.le.EXTRA_DATA";

    @Override
    protected int setContentById() {
        return R.layout.activity_wear_fit_updata;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("固件升级");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        showBand();
    }

    private void showBand() {
        // While disconnected, the address and battery fields show placeholders and BleManager's
        // instance is not queried.
        if (BleManager.isConnected) {
            viewUtils.setText(R.id.addressTv, BleManager.getInstance().getAddress());
            viewUtils.setText(R.id.batteryTv, BleManager.getInstance().getBatteryLevel() + "%");
        } else {
            viewUtils.setText(R.id.addressTv, "未连接");
            viewUtils.setText(R.id.batteryTv, "--");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkTv) {
            if (!BleManager.isConnected) {
                ToastUtils.show(ProjectContext.appContext, "请先连接手环");
                return;
            }
            viewUtils.setText(R.id.stateTv, "暂无可用的固件更新");
        }
    }

    @Override
    public void onDataAvailable(byte[] data) {
    }

    @Override
    public void onTaskEvent(ApiResult result) {
        if (ACTION_OTA_DATA.equals(result.getTaskId()) && result.getResultMap() != null) {
            Object data = result.getResultMap().get("otaData");
            if (data instanceof byte[]) {
                // Each byte is masked to 0..255 and printed as two hex digits plus a space, and
                // the trailing space is trimmed, so bytes 0x0A and 0xFF show as "0A FF".
                StringBuilder hex = new StringBuilder();
                for (byte b : (byte[]) data) {
                    hex.append(String.format("%02X ", b & 0xff));
                }
                viewUtils.setText(R.id.stateTv, hex.toString().trim());
            }
        } else {
            // Every other event redraws the band, which is how connection changes reach this
            // screen.
            showBand();
        }
    }
}
