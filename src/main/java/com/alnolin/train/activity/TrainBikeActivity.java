/*
 * Connects to an exercise bike chosen on the previous screen and shows its live distance, time,
 * calories, speed and resistance. initView starts the connection with this activity as the
 * callback. blueConnectState ends the loading dialog or leaves on failure, onMessage updates the
 * views and keeps the latest data, and onEnd sends that data to the server through
 * uploadSportData. Leaving while connected goes through checkFloatingPermission instead of
 * finishing.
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
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.widget.image.GifView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainBikeActivity extends TrainingBaseActivity implements BluetoothDeviceManager.DeviceCallback {
    private HashMap<String, Object> intentBean;
    /**
     * Set by blueConnectState; decides whether leaving keeps the link through
     * checkFloatingPermission or releases it.
     */
    private boolean connected;
    /**
     * The latest device readings from onMessage; uploadSportData sends nothing until one arrives.
     */
    private HashMap<String, Object> sportData;
    private String adsText;

    @Override
    protected int setContentById() {
        return R.layout.activity_train_bike;
    }

    @Override
    protected void initView() {
        // The device map from the previous screen; its ads value is logged and the whole map is
        // handed to connect.
        intentBean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        adsText = MapUtils.getString(intentBean, "ads");
        Log.i("Debug-I", "macId" + adsText);
        DialogHelper.getInstance().showLoadingDialog(this, true);
        BluetoothDeviceManager.getInstance().connect(intentBean, 0, false, TrainType.BIKE, TrainBikeActivity.this);
        GifView gifView = (GifView) viewUtils.findView(R.id.WDevice_GV);
        gifView.setMovieResource(R.raw.train_bike);
    }

    @Override
    public void blueConnectState(boolean connectState) {
        closeLoding();
        connected = connectState;
        // A failed connection closes the screen after a toast, so no readings are expected.
        if (!connectState) {
            ToastUtils.show(ProjectContext.appContext, "连接失败");
            finish();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            if (connected) {
                // Without a connection, the manager is released and its heartbeat restarted before
                // leaving.
                checkFloatingPermission();
            } else {
                BluetoothDeviceManager.getInstance().release();
                BluetoothDeviceManager.getInstance().startHeartbeat();
                finish();
            }
        } else if (v.getId() == R.id.close) {
            // Closing unbinds the device only after the user confirms with the right button.
            DialogHelper.getInstance().showMessageDialog(this, "是否关闭蓝牙连接", getString(R.string.Cancel), getString(R.string.Confirm), action -> {
                if (action == DialogHelper.ButtonAction.RIGHT) {
                    BluetoothDeviceManager.getInstance().unbindDevice();
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (connected) {
            checkFloatingPermission();
        } else {
            BluetoothDeviceManager.getInstance().release();
            BluetoothDeviceManager.getInstance().startHeartbeat();
            finish();
        }
    }

    @Override
    public void onMessage(HashMap<String, Object> bean) {
        this.sportData = bean;
        // Each reading updates its view only when present: d is divided by 1000 (1500 gives 1.5),
        // t is in seconds, s is in tenths (85 gives 8.5), and c and g are shown as given.
        if (!TextUtils.isEmpty(MapUtils.getString(bean, "d"))) {
            viewUtils.setText(R.id.distanceTv, "" + NumberUtils.formatNumber((float) NumberUtils.parseNumber(MapUtils.getString(bean, "d")) / 1000));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(bean, "t"))) {
            viewUtils.setText(R.id.timeTv, CommonUtils.formatSeconds(NumberUtils.parseInt(MapUtils.getString(bean, "t"))));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(bean, "c"))) {
            viewUtils.setText(R.id.calorieTv, MapUtils.getString(bean, "c"));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(bean, "s"))) {
            viewUtils.setText(R.id.speedTv, "" + ((float) NumberUtils.parseNumber(MapUtils.getString(bean, "s"))) / 10);
        }
        if (!TextUtils.isEmpty(MapUtils.getString(bean, "g"))) {
            viewUtils.setText(R.id.resistanceTv, "" + NumberUtils.parseNumber(MapUtils.getString(bean, "g")));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFail(String error) {

    }

    @Override
    public void onFristMessage(HashMap<String, Object> bean) {

    }

    @Override
    public void onFinish(HashMap<String, Object> bean) {
        finish();
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void uploadSportData() {
        String macId = MapUtils.getString(intentBean, "macId");
        String macTye = MapUtils.getString(intentBean, "macType");
        // Nothing is uploaded before the first onMessage.
        if (sportData == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message", "sportdata");
            JSONObject dataJson = new JSONObject();
            // The keys map as s to avg_speed, g to incline, t to sport_time, d to speed, c to
            // burn_cal and h to heart_rate, all wrapped under data with message set to sportdata.
            dataJson.put("avg_speed", MapUtils.getString(sportData, "s"));
            dataJson.put("incline", MapUtils.getString(sportData, "g"));
            dataJson.put("sport_time", MapUtils.getString(sportData, "t"));
            dataJson.put("speed", MapUtils.getString(sportData, "d"));
            dataJson.put("burn_cal", MapUtils.getString(sportData, "c"));
            dataJson.put("heart_rate", MapUtils.getString(sportData, "h"));
            json.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The macId and macType from the intent map identify the device; the server's response is
        // ignored.
        ApiClient.getInstance().uploadEquData("uploadEquData", macId, macTye, json.toString(), result -> ApiClient.getInstance().handleResult(result, code -> {
        }));
    }

    @Override
    public void onEnd() {
        // The end of a session triggers the upload of the last readings received.
        uploadSportData();
    }

}
