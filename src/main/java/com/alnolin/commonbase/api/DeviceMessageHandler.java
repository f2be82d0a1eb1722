/*
 * Turns a device advertisement string into launch parameters for a training screen. Fixed
 * character ranges of the message give a model code and a MAC suffix, which are sent to
 * `ApiClient.getPanelNum`. The server's "panelNum" reply picks one of four `TrainType` screens. On
 * a match, the handler releases the owning `BluetoothDeviceManager` before it opens that activity
 * by class name. Any other successful reply is ignored, and a failed one is shown as a toast.
 */
package com.alnolin.commonbase.api;

import android.content.Intent;
import android.util.Log;

import com.alnolin.commonbase.support.BleScanner;
import com.alnolin.commonbase.support.TrainType;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

/**
 * Scan listener that keeps no state of its own beyond the manager it reports back to, so one
 * instance can handle any number of found devices.
 */
class DeviceMessageHandler implements BleScanner.OnDeviceFoundListener {
    /**
     * Manager whose `release()` is called once a screen has been chosen, so the scan session ends
     * before the training activity starts.
     */
    final BluetoothDeviceManager host;


    DeviceMessageHandler(BluetoothDeviceManager host) {
        this.host = host;
    }

    @Override
    public void onDeviceFound(String message, final String macId) {
        // Fixed slicing: chars 4–5 are the type flag, chars 6–9 the model and char 10 onward the
        // MAC. For example, "xxxx01ABCD112233445566" gives type "01", model "ABCD" and `ble_mac`
        // "112233445566". A message shorter than 10 characters throws
        // `StringIndexOutOfBoundsException` here.
        String model = message.substring(6, 10);
        final String ble_mac = message.substring(10);
        String battaryPower = message.substring(4, 6);
        final HashMap<String, String> intentBean = new HashMap<>();
        // Only the "01" flag adds "macId" (the first 12 chars of `ble_mac`) and the raw message.
        // For that flag `ble_mac` must hold at least 12 characters, or `substring` throws.
        if ("01".equals(battaryPower)) {
            String power = ble_mac.substring(0, 12);
            intentBean.put("macId", power);
            intentBean.put("ads", message);
        }
        // "macType" is put for every message, with the same "bt" prefix that is sent to the server
        // below.
        intentBean.put("macType", "bt" + model);


        Log.e("Debug-E", "msg:" + message + " macType " + model + "   macId  " + ble_mac + "  type: " + battaryPower);
        // Nested callbacks: the raw result first goes through `handleResult`, which yields a
        // `ResultCode`. `intentBean` is captured and filled in later inside the callback.
        ApiClient.getInstance().getPanelNum("getPanelNum", "bt" + model, ble_mac, result -> {
            ApiClient.getInstance().handleResult(result, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    HashMap<String, Object> resultMap = result.getResultMap();
                    // The reply's "panelNum" is compared against each `TrainType` in turn, and the
                    // first match wins. A successful reply that matches none of them opens nothing
                    // and shows no message.
                    if (TrainType.RUN1.getType().equals(MapUtils.getString(resultMap, "panelNum"))) {
                        intentBean.put("panelNum", TrainType.RUN1.getType());
                        TrainType.RUN1.setType2("01");
                        // Release comes before the activity launch in every branch. A failed
                        // launch is swallowed, so in that case the manager ends up released with
                        // no screen opened.
                        this.host.release();
                        // The target class is loaded by name at run time. A missing class, or a
                        // null current activity, lands in the empty catch.
                        try {
                            Intent intent = new Intent(AppManager.getInstance().currentActivity(),
                                    Class.forName("com.alnolin.train.activity.RunActivity"));
                            intent.putExtra("intent_bean", intentBean);
                            AppManager.getInstance().currentActivity().startActivity(intent);
                        } catch (Exception e) {
                            // 跳转失败时忽略
                        }
                    } else if (TrainType.RUN2.getType().equals(MapUtils.getString(resultMap, "panelNum"))) {
                        intentBean.put("panelNum", TrainType.RUN2.getType());
                        // The RUN2 screen also gets the circle distance and calorie values copied
                        // from the reply.
                        intentBean.put("circle_distance", MapUtils.getString(resultMap, "circle_distance"));
                        intentBean.put("circle_calorie", MapUtils.getString(resultMap, "circle_calorie"));
                        this.host.release();
                        try {
                            Intent intent = new Intent(AppManager.getInstance().currentActivity(),
                                    Class.forName("com.alnolin.train.activity.TrainRun2Activity"));
                            intent.putExtra("intent_bean", intentBean);
                            AppManager.getInstance().currentActivity().startActivity(intent);
                        } catch (Exception e) {
                            // 跳转失败时忽略
                        }
                    } else if (TrainType.POWER.getType().equals(MapUtils.getString(resultMap, "panelNum"))) {
                        intentBean.put("panelNum", TrainType.POWER.getType());
                        // The POWER screen also gets the unit weight and calorie values from the
                        // reply.
                        intentBean.put("unit_weight", MapUtils.getString(resultMap, "unit_weight"));
                        intentBean.put("unit_calorie", MapUtils.getString(resultMap, "unit_calorie"));
                        this.host.release();
                        try {
                            Intent intent = new Intent(AppManager.getInstance().currentActivity(),
                                    Class.forName("com.alnolin.train.activity.TrainPowerActivity"));
                            intent.putExtra("intent_bean", intentBean);
                            AppManager.getInstance().currentActivity().startActivity(intent);
                        } catch (Exception e) {
                            // 跳转失败时忽略
                        }
                    } else if (TrainType.BIKE.getType().equals(MapUtils.getString(resultMap, "panelNum"))) {
                        // The BIKE screen gets only the panel number, plus the keys set before the
                        // request.
                        intentBean.put("panelNum", TrainType.BIKE.getType());
                        this.host.release();
                        try {
                            Intent intent = new Intent(AppManager.getInstance().currentActivity(),
                                    Class.forName("com.alnolin.train.activity.TrainBikeActivity"));
                            intent.putExtra("intent_bean", intentBean);
                            AppManager.getInstance().currentActivity().startActivity(intent);
                        } catch (Exception e) {
                            // 跳转失败时忽略
                        }
                    }
                } else {
                    // Any non-success code is shown to the user, and no screen is opened.
                    ToastUtils.showResult(resultCode);
                }
            });
        });


    }
}
