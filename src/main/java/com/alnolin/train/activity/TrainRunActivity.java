/*
 * Drives a live run session with a Bluetooth device. initView reads the intent map and asks
 * BluetoothDeviceManager to connect, passing this activity as the callback. blueConnectState then
 * either starts the distance view or closes the screen. Each onMessage map refreshes the pace,
 * distance, time, calorie, speed and incline texts and is kept as the latest sample, which
 * uploadSportData posts through ApiClient when onEnd fires. Buttons send speed and incline step
 * commands as JSON strings. Leaving while connected goes through the floating-window path of
 * TrainingBaseActivity instead of releasing the device.
 */
package com.alnolin.train.activity;

import android.text.TextUtils;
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

public class TrainRunActivity extends TrainingBaseActivity implements BluetoothDeviceManager.DeviceCallback {


    /**
     * Map from the "intent_bean" extra; it is passed whole to connect, and its "macId" and
     * "macType" entries tag the upload.
     */
    private HashMap<String, Object> intentBean;
    private String ads;
    /**
     * Latest map from onMessage; uploadSportData sends nothing while it is still null, that is,
     * before the first message arrives.
     */
    private HashMap<String, Object> sportData;
    /**
     * Set only by blueConnectState; back handling reads it to choose between the floating window
     * and releasing the device.
     */
    private boolean connected = false;

    private TrainDistanceView distanceView;

    @Override
    protected int setContentById() {
        return R.layout.activity_train_run;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        distanceView = (TrainDistanceView) viewUtils.getView(R.id.distanceView);

        intentBean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        ads = MapUtils.getString(intentBean, "ads");
        Log.i("Debug-I", "macId" + ads);
        // The loading dialog stays up until blueConnectState closes it, whichever way the
        // connection ends.
        DialogHelper.getInstance().showLoading(this, true);
        BluetoothDeviceManager.getInstance().connect(intentBean, 0, false, TrainType.RUN, this);


    }

    @Override
    public void blueConnectState(boolean isSuccess) {
        closeLoding();
        connected = isSuccess;
        // On success the distance view starts; on failure a toast is shown and the screen finishes
        // without retrying.
        if (isSuccess) {
            distanceView.start();
        } else {
            ToastUtils.show(ProjectContext.appContext, "连接失败");
            finish();
        }
    }

    @Override
    public void onMessage(HashMap<String, Object> data) {
        // Stored before any parsing, so the upload later sends the raw strings of the most recent
        // sample.
        sportData = data;
        String minStr = "";
        // Pace is s divided by kilometres (d / 1000), and both keys must be present, otherwise the
        // zero placeholder is shown. Example: s=60 and d=2000 give 60 / 2 = 30, which
        // formatDurationQuoted renders.
        if (!TextUtils.isEmpty(MapUtils.getString(data, "s")) && !TextUtils.isEmpty(MapUtils.getString(data, "d"))) {
            float secondsPerKm = NumberUtils.toFloat(MapUtils.getString(data, "s")) / (NumberUtils.toFloat(MapUtils.getString(data, "d")) / 1000);
            minStr = CommonUtils.formatDurationQuoted((int) secondsPerKm);
            viewUtils.setText(R.id.minkmTv, minStr);
        } else {
            viewUtils.setText(R.id.minkmTv, "00'00\"");
        }

        // Each field below is updated only when its key is non-empty, so a missing key keeps the
        // previous text. Distance shows d / 1000, e.g. d=3100 gives format(3.1).
        if (!TextUtils.isEmpty(MapUtils.getString(data, "d"))) {
            viewUtils.setText(R.id.distanceTv, "" + NumberUtils.format(NumberUtils.toFloat(MapUtils.getString(data, "d")) / 1000));
        }

        if (!TextUtils.isEmpty(MapUtils.getString(data, "t"))) {
            viewUtils.setText(R.id.timeTv, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(data, "t"))));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "c"))) {
            viewUtils.setText(R.id.calorieTv, MapUtils.getString(data, "c"));
        }
        // Speed and incline show a tenth of the raw value, e.g. s=85 shows 8.5 and g=20 shows 2.0.
        if (!TextUtils.isEmpty(MapUtils.getString(data, "s"))) {
            viewUtils.setText(R.id.speedTv, "" + (NumberUtils.toFloat(MapUtils.getString(data, "s")) / 10));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "g"))) {
            viewUtils.setText(R.id.inclineTv, "" + (NumberUtils.toFloat(MapUtils.getString(data, "g")) / 10));
        }

    }

    @Override
    public void onFristMessage(HashMap<String, Object> data) {

    }

    @Override
    public void onFinish(HashMap<String, Object> data) {

        // Closes the screen without uploading; in the shown code the upload runs from onEnd and
        // from the base class's confirm dialog.
        finish();
    }

    @Override
    public void onFail(String msg) {

    }

    @Override
    public void onEnd() {

        uploadSportData();
    }

    @Override
    public void exitActivity() {
        // Called by TrainingBaseActivity once the floating window is shown after the permission
        // screen returns.
        finish();
    }

    @Override
    public void uploadSportData() {

        String macId = MapUtils.getString(intentBean, "macId");
        String macType = MapUtils.getString(intentBean, "macType");

        // Returns before building any JSON when no sample has arrived yet.
        if (sportData == null) return;
        JSONObject uploadSportdata = new JSONObject();
        try {
            uploadSportdata.put("message", "sportdata");
            JSONObject dataObject = new JSONObject();
            dataObject.put("avg_speed", MapUtils.getString(sportData, "s"));
            // d / t is multiplied by 36 and then truncated by the cast. Example: d=3100 and t=600
            // give 5.16, then 186.
            dataObject.put("avg_speed", (int) (NumberUtils.toFloat(MapUtils.getString(sportData, "d"))
                    / NumberUtils.toInt(MapUtils.getString(sportData, "t")) * 36));
            dataObject.put("incline", MapUtils.getString(sportData, "g"));
            dataObject.put("sport_time", MapUtils.getString(sportData, "t"));
            dataObject.put("run_distance", MapUtils.getString(sportData, "d"));
            dataObject.put("burn_cal", MapUtils.getString(sportData, "c"));
            dataObject.put("heart_rate", MapUtils.getString(sportData, "h"));
            uploadSportdata.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result goes through handleResult with an empty code handler, so success and failure
        // look the same to this screen.
        ApiClient.getInstance().uploadEquData("uploadEquData", macId, macType, uploadSportdata.toString(), result -> ApiClient.getInstance().handleResult(result, code -> {
        }));

    }

    @Override
    public void onBackPressed() {
        // While connected, leaving hands the session to a floating window; otherwise the device is
        // released and the heartbeat restarted before finishing.
        if (connected) {
            checkFloatingPermission();
        } else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The back button repeats the logic of onBackPressed.
        if (i == R.id.back) {
            if (connected) {
                checkFloatingPermission();
            } else {
                BluetoothDeviceManager.getInstance().release();
                BluetoothDeviceManager.getInstance().startHeartbeat();
                finish();
            }
        } else if (i == R.id.speedAdd) {
            try {
                JSONObject object = new JSONObject();
                object.put("setSpeedDI", 1);
                BluetoothDeviceManager.getInstance().sendString(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (i == R.id.speedDel) {
            try {
                JSONObject object = new JSONObject();
                object.put("setSpeedDI", 0);
                BluetoothDeviceManager.getInstance().sendString(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (i == R.id.inclineAdd) {
            try {
                JSONObject object = new JSONObject();
                object.put("setInclineDI", 1);
                BluetoothDeviceManager.getInstance().sendString(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (i == R.id.inclineDel) {
            try {
                JSONObject object = new JSONObject();
                object.put("setInclineDI", 0);
                BluetoothDeviceManager.getInstance().sendString(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (i == R.id.close) {
            // Only the RIGHT (confirm) button unbinds the device and closes; cancelling keeps the
            // session running.
            DialogHelper.getInstance().showConfirmDialog(this, "是否关闭蓝牙连接", getString(R.string.Cancel), getString(R.string.Confirm), buttonAction -> {
                if (buttonAction == DialogHelper.ButtonAction.RIGHT) {
                    BluetoothDeviceManager.getInstance().unbindDevice();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // distanceView is started only in blueConnectState, so after a pause it stays stopped.
        distanceView.stop();
    }
}
