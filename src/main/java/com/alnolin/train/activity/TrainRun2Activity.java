/*
 * Tracks a session on a Bluetooth treadmill, turning device lap counts into distance, calories,
 * time and speed. Per-lap distance and calories come from the intent map (circle_distance,
 * circle_calorie), and each moving message multiplies them by the device's totalNum. When a
 * stopped message reports noNum of at least 10, the session is uploaded once and the totals are
 * reset. The uploaded flag clears again as soon as movement resumes. Closing the connection also
 * uploads, provided movement has been seen and nothing has been sent since.
 */
package com.alnolin.train.activity;

import android.util.Log;
import android.view.View;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.commonbase.widget.TrainDistanceView;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *医疗跑步机
 */
public class TrainRun2Activity extends TrainingBaseActivity implements BluetoothDeviceManager.DeviceCallback {

    private HashMap<String, Object> trainBean;


    private int sportTime;
    /**
     * Computed as circleDistance times the lap count; the display divides it by 1000.
     */
    private float runDistance;
    private TrainDistanceView distanceView;
    private float circleDistance;
    private float circleCalorie;
    private float burnCalories;
    private String adText;// 广告语
    /**
     * Keeps the stop branch and the close dialog from uploading the same session twice.
     */
    private boolean uploaded;
    private boolean connect;

    @Override
    public void blueConnectState(boolean isConnet) {
        this.connect = isConnet;
        closeLoding();
        // The distance view starts only after a successful connection; onPause stops it.
        if (isConnet) {
            distanceView.start();
        } else {
            ToastUtils.show(ProjectContext.context, "连接失败");
            finish();
        }
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void uploadSportData() {
        String macId = MapUtils.getString(trainBean, "macId");
        String macType = MapUtils.getString(trainBean, "macType");
        JSONObject message = new JSONObject();
        try {
            message.put("message", "sportdata");
            JSONObject messageBody = new JSONObject();
            // Distance and calories are sent as strings, distance truncated and calories rounded
            // by Math.rint, which rounds halves to even (12.5 becomes 12).
            messageBody.put("run_distance", (int) runDistance + "");
            // Average speed is runDistance / 100 divided by sportTime in hours, truncated; e.g.
            // 1500 over 600 s gives 15 / 0.1667 = 90.
            messageBody.put("avg_speed", (int) ((runDistance / 100) / (sportTime / 60F / 60F)));
            messageBody.put("burn_cal", (int) Math.rint(burnCalories) + "");
            messageBody.put("sport_time", sportTime);
            message.put("data", messageBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before the request is sent, so it does not depend on the reply.
        uploaded = true;
        ApiClient.getInstance().uploadEquData("uploadEquData", macId, macType, message.toString(), response -> {
            ApiClient.getInstance().handleResult(response, code -> {
            });
        });
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_train_run2;
    }

    @Override
    protected void initView() {
        distanceView = (TrainDistanceView) viewUtils.getView(R.id.distanceView);

        trainBean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");

        // Per-lap factors from which every distance and calorie figure is multiplied.
        circleDistance = NumberUtils.toFloat(MapUtils.getString(trainBean, "circle_distance"));
        circleCalorie = NumberUtils.toFloat(MapUtils.getString(trainBean, "circle_calorie"));
        adText = MapUtils.getString(trainBean, "ads");
        Log.i("Debug-I", "macId" + adText);

        DialogHelper.getInstance().showLoadingDialog(this, true);
        // Connects with TrainType.RUN2; all later updates arrive through the callbacks on this
        // activity.
        BluetoothDeviceManager.getInstance().connect(trainBean, 1, true, TrainType.RUN2, this);

    }

    @Override
    protected void initData() {

    }

    /**
     * 是否上传
     */
    private boolean hasMoved;

    @Override
    public void onBackPressed() {
        // Finishes in both branches, including after handing off to checkFloatingPermission.
        if (connect) {
            checkFloatingPermission();
        }else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
        }
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with start in blueConnectState; onResume does not restart it.
        distanceView.stop();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            if (connect) {
                checkFloatingPermission();
            }else {
                BluetoothDeviceManager.getInstance().release();
                BluetoothDeviceManager.getInstance().startHeartbeat();
            }
            finish();
        } else if (i == R.id.close) {
            DialogHelper.getInstance().showMessageDialog(this, "是否关闭蓝牙连接", getString(R.string.Cancel), getString(R.string.Confirm), action -> {
                if (action == DialogHelper.ButtonAction.RIGHT) {
                    BluetoothDeviceManager.getInstance().unbindDevice();
                    // Uploads only if moving data has arrived and the stop branch has not already
                    // sent it.
                    if (!uploaded && hasMoved) {
                        uploadSportData();
                    }
                    finish();
                }
            });


        }
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onMessage(HashMap<String, Object> data) {
        // isStop, and in the moving branch totalNum, totalTime and num, are unboxed directly, so
        // they must be present.
        boolean isStop = (Boolean) data.get("isStop");
        if (isStop) {
            int noNum = (int) data.get("noNum");
            // Once noNum reaches 10, the session is uploaded once and the running totals are
            // zeroed, so the next movement starts from zero.
            if (noNum >= 10 && !uploaded){
                uploadSportData();
                lastDistance = 0;
                runDistance = 0;
                burnCalories = 0;
                sportTime = 0;
            }
        }else {
            // Any moving message re-arms the upload for the next stop.
            uploaded = false;

            runDistance = circleDistance * (int) data.get("totalNum");
            burnCalories = circleCalorie * (int) data.get("totalNum");
            sportTime = (int) data.get("totalTime");
            viewUtils.setText(R.id.distanceTv, NumberUtils.format(runDistance / 1000F) + "");
            viewUtils.setText(R.id.calorieTv,  NumberUtils.formatValue(burnCalories) + "");
            viewUtils.setText(R.id.timeTv, CommonUtils.formatSeconds(sportTime));
            speedCount += 1;
            hasMoved = true;
            if (first) {
                // speed = num × circleDistance × 3600 / 1000; e.g. num 2 and circleDistance 2.5
                // give 18 km/h.
                speed = (int) data.get("num") * circleDistance * 60F * 60F / 1000;
                viewUtils.setText(R.id.minkmTv,  NumberUtils.formatValue(speed) + "km/h");
            } else {
                // Between refreshes, lastDistance holds speedCount × circleDistance × num from the
                // latest message. When speedCount passes 3, that value over 3 is scaled by
                // 3600/1000 and shown, and both counters reset. For example, speedCount 3,
                // circleDistance 2.5 and num 2 give 15, so the next message shows 15 / 3 × 3.6 =
                // 18.
                if (speedCount > 3) {
                    speed = lastDistance / 3 * 60F * 60F / 1000;
                    speedCount = 0;
                    lastDistance = 0;
                    viewUtils.setText(R.id.minkmTv,  NumberUtils.formatValue(speed) + "km/h");
                } else {
                    lastDistance = speedCount * circleDistance * (int) data.get("num");
                }

            }
            first = false;
        }


    }
    /**
     * True until the first moving message, which takes its speed directly from num.
     */
    private boolean first = true;
    private float speed;
    private int speedCount;
    private float lastDistance;

    @Override
    public void onFristMessage(HashMap<String, Object> data) {
        // The first reading fills every display, speed included, without touching first,
        // speedCount, hasMoved or uploaded.
        runDistance = circleDistance * (int) data.get("totalNum");
        burnCalories = circleCalorie * (int) data.get("totalNum");
        sportTime = (int) data.get("totalTime");
        speed = (int) data.get("num") * circleDistance * 60F * 60F / 1000;
        viewUtils.setText(R.id.distanceTv, NumberUtils.format(runDistance / 1000F) + "");
        viewUtils.setText(R.id.calorieTv, NumberUtils.formatValue(burnCalories) + "");
        viewUtils.setText(R.id.timeTv, CommonUtils.formatSeconds(sportTime));
        viewUtils.setText(R.id.minkmTv, NumberUtils.formatValue(speed)+ "km/h");

    }

    @Override
    public void onFinish(HashMap<String, Object> data) {
        finish();
    }

    @Override
    public void onFail(String msg) {
        Log.i("Debug-I", "msg" + msg);
    }


}
