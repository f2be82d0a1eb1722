/*
 * Lets the user view and change band settings. initData shows the battery level and loads two
 * switch states from the server by device address. saveSetting stores a changed switch on the
 * server before sending it to the band. settings holds the server map, is handed to the remind
 * screen, and is replaced by onTaskEvent on an update event.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.train.R;
import com.tormeria.mylibrary.ble.BleManager;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.HashMap;

public class WearFitSettingActivity extends WearFitBaseActivity {
    /**
     * Switch states: each is true when the server value is the string 1, and it flips only after a
     * successful save.
     */
    private boolean handOnScreen, remindLost;
    private HashMap<String, Object> settings = new HashMap<>();

    @Override
    protected int setContentById() {
        return R.layout.activity_wear_fit_setting;
    }

    @Override
    protected void initData() {
        // The battery level is read only while the band is connected.
        if (BleManager.isConnected) {
            viewUtils.setText(R.id.batteryTv, BleManager.getInstance().getBatteryLevel() + "%");
        }

        if (BleManager.isConnected) {
            showLoding();

            ApiClient.getInstance().getSportRingSetting("getSetting", BleManager.getInstance().getAddress(), ApiResult -> ApiClient.getInstance().handleResult(ApiResult, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    closeLoding();
                    settings = ApiResult.getResultMap();
                    // Any value other than 1, including a missing key, gives false.
                    remindLost = "1".equals(MapUtils.getString(settings, "remind_lost"));
                    handOnScreen = "1".equals(MapUtils.getString(settings, "handon_screen"));
                    viewUtils.setImageResource(R.id.brightIv, handOnScreen ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                    viewUtils.setImageResource(R.id.measureIv, remindLost ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                } else {
                    closeLoding();
                }
            }));
        }
    }

    /**
     * Any settingName other than handon_screen is treated as remind_lost. The flag flips rather
     * than taking settingValue, so callers must pass the opposite of the current state. For
     * example, handOnScreen false sends 1, then on success becomes true, shows the _y icon and
     * sends setBrightScreen(1).
     */
    public void saveSetting(final String settingName, final String settingValue) {
        if (!BleManager.isConnected) return;

        showLoding();
        ApiClient.getInstance().modifySetting("getSetting", BleManager.getInstance().getAddress(), settingName, settingValue, ApiResult -> ApiClient.getInstance().handleResult(ApiResult, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                closeLoding();
                if ("handon_screen".equals(settingName)) {
                    // The link is checked again because it can drop while the request runs, and in
                    // that case the flag, icon and band all stay as they were.
                    if (!BleManager.isConnected) return;
                    handOnScreen = !handOnScreen;
                    viewUtils.setImageResource(R.id.brightIv, handOnScreen ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                    BleManager.getInstance().getCommandManager().setBrightScreen(handOnScreen ? 1 : 0);
                } else {
                    if (!BleManager.isConnected) return;
                    remindLost = !remindLost;
                    viewUtils.setImageResource(R.id.measureIv, remindLost ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                    BleManager.getInstance().getCommandManager().setLostRemind(remindLost ? 1 : 0);
                }
            } else {
                closeLoding();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.remindLayout) {
            if (!BleManager.isConnected) return;
            // Passes the settings map from the server, or the map from the latest update event.
            startActivity(new Intent(this, WearFitRemindActivity.class).putExtra("intent_bean", settings));
        } else if (v.getId() == R.id.brightIv) {
            saveSetting("handon_screen", handOnScreen == false ? "1" : "0");
        } else if (v.getId() == R.id.measureIv) {
            saveSetting("remind_lost", remindLost == false ? "1" : "0");
        } else if (v.getId() == R.id.updataLayout) {
            if (!BleManager.isConnected) return;
            startActivity(new Intent(this, WearFitUpdataActivity.class));
        } else if (v.getId() == R.id.backIv) {
            finish();
        } else if (v.getId() == R.id.clearLayout) {
            DialogHelper.getInstance().showMessageDialog(this, "确定清除手环数据？",
                    "取消", "清除",
                    action -> {
                        // Only the right-hand button clears the band's data, and only while
                        // connected.
                        if (action == DialogHelper.ButtonAction.RIGHT) {
                            if (!BleManager.isConnected) return;
                            BleManager.getInstance().getCommandManager().clearData();
                        }
                    });
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onDataAvailable(byte[] data) {
    }

    @Override
    public void onTaskEvent(ApiResult result) {
        if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(result.getTaskId())) {
            closeLoding();
        } else if ("updata_wearfit_setting".equals(result.getTaskId())) {
            // Replaces settings so the next remind screen gets the updated map.
            settings = result.getResultMap();
        }
    }
}
