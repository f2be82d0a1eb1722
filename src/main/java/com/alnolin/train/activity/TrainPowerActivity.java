/*
 * Runs a strength training session on a Bluetooth device and shows live weight, repetition count
 * and calories. initView reads the device map from the intent, shows a loading dialog and asks
 * BluetoothDeviceManager to connect, with this activity as the callback. blueConnectState then
 * closes the dialog and records whether the link is up. onMessage and onFristMessage copy each
 * reading into fields, which uploadSportData later posts as a sportdata JSON message. Leaving
 * while connected goes through checkFloatingPermission; otherwise the manager is released and its
 * heartbeat restarted before the activity finishes.
 */
package com.alnolin.train.activity;

import android.util.Log;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.commonbase.widget.HeartRateLine;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *力量训练
 */
public class TrainPowerActivity extends TrainingBaseActivity implements BluetoothDeviceManager.DeviceCallback {

    /**
     * Device description from the intent_bean extra; its macId and macType identify the device in
     * uploads.
     */
    private HashMap<String, Object> trainBean;


    /**
     * Both sportTime and kcal are copied from each device message, and together they decide
     * whether an upload happens.
     */
    private int sportTime;
    private int totalCount; // 次数
    /**
     * Weights arrive from the device in tenths and are divided by 10; e.g. a raw 253 becomes 25.3.
     */
    private float avgWeight;
    private float weight;
    private int kcal;
    private HeartRateLine heartRateLine;

    @Override
    public void blueConnectState(boolean isConnet) {
        closeLoding();
        connected = isConnet;
        // On a failed connection, whatever was collected is uploaded before closing.
        if (!isConnet) {
            ToastUtils.show(ProjectContext.context, "连接失败");
            uploadSportData();
            finish();
        }
    }
    /**
     * Chooses whether leaving hands off to checkFloatingPermission or tears the connection down.
     */
    private boolean connected;

    @Override
    public void uploadSportData() {
        String macId = MapUtils.getString(trainBean, "macId");
        String macType = MapUtils.getString(trainBean, "macType");
        // Skips the upload when there has been no activity at all; either calories or time above
        // zero is enough.
        if (kcal > 0||sportTime>0) {
            JSONObject message = new JSONObject();
            try {
                message.put("message", "sportdata");
                JSONObject messageBody = new JSONObject();
                messageBody.put("burn_cal", kcal);
                messageBody.put("numbers", totalCount);
                messageBody.put("avg_weight", NumberUtils.formatValue(avgWeight));
                messageBody.put("sport_time", sportTime);
                message.put("data", messageBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply goes through handleResult, but nothing further is done with its code.
            ApiClient.getInstance().uploadEquData("uploadEquData", macId, macType, message.toString(), response -> {
                ApiClient.getInstance().handleResult(response, code -> {

                });
            });
        }

    }

    @Override
    protected int setContentById() {
        return R.layout.activity_train_power;
    }

    @Override
    protected void initView() {
        trainBean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        DialogHelper.getInstance().showLoadingDialog(this, true);

        // Connects with TrainType.POWER; callbacks on this activity drive every later update.
        BluetoothDeviceManager.getInstance().connect(trainBean, 1, true, TrainType.POWER,  this,4);

        heartRateLine = (HeartRateLine) viewUtils.getView(R.id.heartView);
        viewUtils.setOnClickListener(R.id.voiceLayout, this);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // While connected, back defers to checkFloatingPermission and does not finish here;
        // otherwise the manager is released, its heartbeat restarted and the screen closed.
        if (connected) {
            checkFloatingPermission();
        } else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Same branching as onBackPressed.
        if (i == R.id.back) {
            if (connected) {
                checkFloatingPermission();
            } else {
                BluetoothDeviceManager.getInstance().release();
                BluetoothDeviceManager.getInstance().startHeartbeat();
                finish();
            }

        } else if (i == R.id.close) {
            DialogHelper.getInstance().showMessageDialog(this, "是否关闭蓝牙连接", getString(R.string.Cancel), getString(R.string.Confirm), action -> {
                if (action == DialogHelper.ButtonAction.RIGHT) {
                    // Runs only after the user confirms with the right-hand button; data is
                    // uploaded before unbinding and finishing.
                    uploadSportData();
                    BluetoothDeviceManager.getInstance().unbindDevice();
                    finish();
                }
            });


        }else if (i == R.id.voiceLayout){
            DialogHelper.getInstance().showMessageDialog(this, "是否结束并重置数据?", getString(R.string.Cancel), getString(R.string.Confirm), action -> {
                if (action == DialogHelper.ButtonAction.RIGHT) {
                    // Confirming asks the device to reset; the values shown here change only when
                    // the next message arrives.
                    BluetoothDeviceManager.getInstance().resetPower();
                }
            });

        }
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onMessage(HashMap<String, Object> data) {
        if (data!=null){
            Log.e("onMessage", "onMessage");

            // The values are cast straight to int, so weight, weight_avg, totalNum, kcal and
            // totalTime must all be present and boxed as Integer.
            weight = (int)data.get("weight") / 10F;
            avgWeight = (int) data.get("weight_avg") / 10F;
            viewUtils.setText(R.id.weightTv, "" + NumberUtils.formatValue(weight));
            // Sets the height to its own current height to make the line view redraw.
            heartRateLine.setHeight(heartRateLine.getHeight());//刷新
            totalCount = (int) data.get("totalNum");
            kcal = (int) data.get("kcal");
            viewUtils.setText(R.id.numTv,  "" + totalCount);
            viewUtils.setText(R.id.kcalTv,  "" + kcal);

            sportTime = (int)data.get("totalTime");
        }
    }
    @Override
    public void onFristMessage(HashMap<String, Object> data) {
        if (data!=null){
            // The first reading first triggers a device reset, and its values are then shown just
            // like a later message.
            BluetoothDeviceManager.getInstance().resetPower();
            Log.e("onMessage", "onFristMessage");

            weight = (int)data.get("weight") / 10F;
            avgWeight = (int) data.get("weight_avg") / 10F;
            viewUtils.setText(R.id.weightTv, "" + NumberUtils.formatValue(weight));
            heartRateLine.setHeight(heartRateLine.getHeight());//刷新
            totalCount = (int) data.get("totalNum");
            kcal = (int) data.get("kcal");
            viewUtils.setText(R.id.numTv,  "" + totalCount);
            viewUtils.setText(R.id.kcalTv,  "" + kcal);

            sportTime = (int)data.get("totalTime");
        }
    }

    @Override
    public void onFinish(HashMap<String, Object> data) {
        finish();
    }

    @Override
    public void onFail(String msg) {
        Log.i("Debug-I", "msg" + msg);
    }

    @Override
    public void exitActivity() {
        finish();
    }
}
