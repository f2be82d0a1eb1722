/*
 * Shows a band's heart rate home screen. It loads earlier readings from the server, asks the
 * connected band over Bluetooth LE for stored records, shows live readings and links to the other
 * health screens. Bluetooth events arrive through onDateReceiver, which passes data packets to
 * onDataAvailable. Stored records collect in pendingRates, and a Handler runs syncThread once a
 * second. After a full second with no new record, syncThread moves the records into heartRates,
 * fills the list when the server had none, and uploads them. onDataAvailable and the connect event
 * rely on dataParser and balloonAnimation, and only initData sets these.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.train.R;
import com.alnolin.train.adapter.HeartRateAdapter;
import com.tormeria.mylibrary.bean.HeartRateBean;
import com.tormeria.mylibrary.ble.BleManager;
import com.tormeria.mylibrary.parser.DataParser;
import com.tormeria.mylibrary.utils.ByteUtils;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.DateUtils;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearFitHomeActivity extends WearFitBaseActivity {
    private View barView;
    private ListView listView;
    private ImageView heartRateIv;
    private HeartRateAdapter adapter;
    /**
     * Last live reading below 0xff. It is passed to the detail screen and stays unchanged when a
     * reading of 0xff or more arrives.
     */
    private int heartRate;
    private DataParser dataParser;
    /**
     * Records shown and passed on: the server list once initData succeeds, plus every record that
     * syncThread merges in.
     */
    private ArrayList<HeartRateBean> heartRates = new ArrayList<>();
    /**
     * Band records received since the last finished sync. syncThread moves them into heartRates,
     * uploads them and clears the list.
     */
    private ArrayList<HeartRateBean> pendingRates = new ArrayList<>();
    /**
     * When true, the next stored record starts the one-second check chain. It is then cleared, so
     * later records only reset waitingForReply.
     */
    private boolean sendFirstRequest = true;
    /**
     * Set only when the server returned no records, so syncThread must fill the list itself.
     */
    private boolean firstLoad;
    /**
     * Set to true by a check that found no new record, and set back to false by each incoming
     * record. Two checks in a row with no record in between end the sync.
     */
    private boolean waitingForReply;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIv) {
            finish();
        } else if (v.getId() == R.id.moreTv) {
            // Sorted by HeartRateBean's own ordering. If the first two then share a timestamp, the
            // first one is dropped, so the list screen gets only one of them.
            Collections.sort(heartRates);
            if (heartRates.size() >= 2 && heartRates.get(0).getTimeInMillis() == heartRates.get(1).getTimeInMillis()) {
                heartRates.remove(0);
            }
            startActivity(new Intent(this, HeartRateListActivity.class).putExtra("intent_bean", heartRates));
        } else if (v.getId() == R.id.sleepLayout) {
            startActivity(new Intent(this, SleepListActivity.class));
        } else if (v.getId() == R.id.pressureLayout) {
            startActivity(new Intent(this, BloodPressureListActivity.class));
        } else if (v.getId() == R.id.oxygenLayout) {
            startActivity(new Intent(this, BloodOxygenListActivity.class));
        } else if (v.getId() == R.id.disconnect) {
            if (BleManager.isConnected) {
                // Forgets the saved device address, then sends applySetting(0) and closes the
                // link.
                ProjectContext.preferences.putString("WearFitAddress", "");
                BleManager.getInstance().applySetting(0);
                BleManager.getInstance().close();
            } else {
                // Request code 0X00C9 (201) must match the check in onActivityResult.
                startActivityForResult(new Intent(this, DeviceScanActivity.class), 0X00C9);
            }
        } else if (v.getId() == R.id.heartRateLayout) {
            if (!BleManager.isConnected) return;
            startActivity(new Intent(this, HeartReteDetailActivity.class).putExtra("intent_int", heartRate));
        } else if (v.getId() == R.id.settingTv) {
            startActivity(new Intent(this, WearFitSettingActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan that returns RESULT_OK with an Intent starts a connect, using the address
        // carried in intent_string.
        if (requestCode == 0X00C9 && resultCode == RESULT_OK && data != null) {
            String address = data.getStringExtra("intent_string");
            showLoding();
            BleManager.getInstance().connect(address);
        }
    }

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The translucent status bar lets content draw under it, and initView makes barView taller
        // by the status bar height to match.
        lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    protected void initView() {
        barView = viewUtils.getView(R.id.barView);
        // Bar height is the dp_50 dimension plus the status bar height, e.g. 150 px plus 72 px
        // gives 222 px.
        int height = (int) getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        barView.setLayoutParams(layoutParams);

        listView = (ListView) viewUtils.getView(R.id.listView);
        adapter = new HeartRateAdapter(this);
        listView.setAdapter(adapter);

        heartRateIv = (ImageView) viewUtils.getView(R.id.heartRateIv);
    }

    @Override
    public void onDataAvailable(byte[] data) {
        // Index 4 holds the packet type and index 5 a subtype, so the packet needs at least five
        // entries before get(4) can succeed.
        List<Integer> decryptedBytes = ByteUtils.bytesToList(data);
        if (decryptedBytes.get(4) == 0X84) {
            // live heart rate reading
            HeartRateBean healthRate = (HeartRateBean) dataParser.parse(decryptedBytes);

            // A value of 0xff (255) or more shows "--" and leaves the heartRate field as it was,
            // while the timestamp below is still updated.
            if (healthRate.getHeartRate() < 0xff) {
                heartRate = healthRate.getHeartRate();
                viewUtils.setText(R.id.heartRateTv, healthRate.getHeartRate() + "");
            } else if (healthRate.getHeartRate() >= 0xff) {
                viewUtils.setText(R.id.heartRateTv, "--");
            }

            viewUtils.setText(R.id.timeTv, CommonUtils.formatDate(healthRate.getTimeInMillis()) + "");
        } else if (decryptedBytes.get(4) == 0X51 && decryptedBytes.get(5) == 0X11) {
            // one stored heart rate record
            HeartRateBean healthRate = (HeartRateBean) dataParser.parse(decryptedBytes);
            pendingRates.add(healthRate);
            // Only the first record after initData starts the chain, and later records rely on it
            // already running.
            if (sendFirstRequest) {
                handler.sendEmptyMessage(0);
                sendFirstRequest = false;
            }
            // Marks that a record arrived, so the next check keeps waiting.
            waitingForReply = false;
        } else if (decryptedBytes.get(4) == 0X51 && decryptedBytes.get(5) == 0X08) {
            // This packet schedules a check without adding a record.
            handler.sendEmptyMessage(0);
            waitingForReply = false;
        }
    }

    private Animation balloonAnimation = null;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity.
     * Message 0 posts syncThread to run one second later, and because the Handler calls run()
     * directly, that Thread is never started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                handler.postDelayed(syncThread, 1000);
            }
        }
    };
    // Checks once a second; when no new record arrived since the last check, shows and uploads the collected records.
    Thread syncThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // True here only if the previous run set it and no record has arrived since then.
            if (waitingForReply) {
                // Removes any queued checks so the chain stops.
                handler.removeCallbacksAndMessages(null);
                heartRates.addAll(pendingRates);
                // When the server had records, initData has already filled the adapter, so it is
                // not refilled here.
                if (firstLoad) {
                    Collections.sort(heartRates);
                    // Shows at most six: with 10 records, indexes 0 to 5, and with 4 records, all
                    // four.
                    if (heartRates.size() >= 6) {
                        for (int i = 0; i < 6; i++) {
                            adapter.add(heartRates.get(i));
                        }
                    } else {
                        adapter.addAll(heartRates);
                    }
                }
                closeLoding();
                // Each pending record is sent as an object holding heartrate and a create_time
                // formatted as yyyy-MM-dd HH:mm:ss.
                if (pendingRates.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (HeartRateBean bean : pendingRates) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("heartrate", bean.getHeartRate());
                            object.put("create_time", DateUtils.formatTime("" + bean.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(object);
                    }
                    // The upload result is ignored.
                    ApiClient.getInstance().addHeartrate("addHeartrate", array.toString(), result -> {
                    });
                }
                // Cleared whether or not anything was uploaded, so the next sync starts empty.
                pendingRates.clear();
            } else {
                // First quiet check: wait one more second before ending.
                waitingForReply = true;
                handler.sendEmptyMessage(0);
            }
        }
    });

    @Override
    protected int setContentById() {
        return R.layout.activity_wear_fit_home;
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        super.onDateReceiver(result);
        // Task ids are the Bluetooth LE broadcast actions. A disconnect resets the labels, hides
        // the settings entry and stops the heart animation.
        if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(result.getTaskId())) {
            viewUtils.setVisible(R.id.settingTv, false);
            viewUtils.setText(R.id.heartRateTv, "--");
            viewUtils.setText(R.id.disconnect, "未连接");
            heartRateIv.clearAnimation();
            closeLoding();
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED".equals(result.getTaskId())) {
            viewUtils.setVisible(R.id.settingTv, true);
            heartRateIv.startAnimation(balloonAnimation);
            viewUtils.setText(R.id.disconnect, "断开连接");
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE".equals(result.getTaskId())) {
            // The raw packet arrives in the result map under dataAvailable.
            onDataAvailable((byte[]) result.getResultMap().get("dataAvailable"));
        }
    }

    @Override
    public void onTaskEvent(ApiResult result) {
        if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(result.getTaskId())) {
            closeLoding();
        }
    }

    @Override
    public void initData() {
        dataParser = DataParser.getInstance();
        showLoding(true);
        // This callback runs when the server answers, and the statements after this call run first
        // without waiting for it.
        ApiClient.getInstance().getHeartrateList("heartrateList", 1, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                // Replaces heartRates with the server list.
                heartRates = MapUtils.getList(result.getResultMap(), "heartrateList", HeartRateBean.class);
                if (heartRates.size() <= 0) {
                    firstLoad = true;
                    sendFirstRequest = true;
                    // With no server records, asks the band for records starting 604800000 ms
                    // (seven days) before now, with the same time passed as both arguments.
                    if (BleManager.isConnected)
                        BleManager.getInstance().getCommandManager().syncHeartRate(System.currentTimeMillis() - 604800000L, System.currentTimeMillis() - 604800000L);
                    else {
                        viewUtils.setText(R.id.disconnect, "未连接");
                        closeLoding();
                    }
                } else {
                    sendFirstRequest = true;
                    // Asks the band for records from the create_time of the server list's first
                    // entry, taken in the order the server returned them.
                    if (BleManager.isConnected)
                        BleManager.getInstance().getCommandManager().syncHeartRate(DateUtils.toMillis(heartRates.get(0).getCreate_time(), "yyyy-MM-dd HH:mm:ss"), DateUtils.toMillis(heartRates.get(0).getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
                    else {
                        viewUtils.setText(R.id.disconnect, "未连接");
                        closeLoding();
                    }
                    // Fills the list from the server data right away, at most six as in
                    // syncThread.
                    if (heartRates.size() >= 6) {
                        for (int i = 0; i < 6; i++) {
                            adapter.add(heartRates.get(i));
                        }
                    } else {
                        adapter.addAll(heartRates);
                    }
                }
            } else {
                // When the request fails, syncs the last seven days but leaves firstLoad false, so
                // syncThread uploads those records without showing them.
                if (BleManager.isConnected)
                    BleManager.getInstance().getCommandManager().syncHeartRate(System.currentTimeMillis() - 604800000L, System.currentTimeMillis() - 604800000L);
                else {
                    viewUtils.setText(R.id.disconnect, "未连接");
                    closeLoding();
                }
            }
        }));

        // The settings entry and the heart animation follow the link state at load time, and
        // onDateReceiver updates them on later changes.
        viewUtils.setVisible(R.id.settingTv, BleManager.isConnected);
        viewUtils.setText(R.id.timeTv, CommonUtils.formatDate(System.currentTimeMillis()) + "");
        balloonAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_image_balloon);
        if (BleManager.isConnected)
            heartRateIv.startAnimation(balloonAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the heart animation when the screen is destroyed.
        heartRateIv.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored preference values are shown only when they are above zero, otherwise the layout's
        // own text stays.
        if (ProjectContext.preferences.getInt("sava_BloodOxygen") > 0)
            viewUtils.setText(R.id.oxygenTv, ProjectContext.preferences.getInt("sava_BloodOxygen") + "" + "%spo2");
        // Blood pressure is shown only when both the high and the low value are above zero.
        if (ProjectContext.preferences.getInt("sava_BloodPressure_h") > 0 && ProjectContext.preferences.getInt("sava_BloodPressure_l") > 0)
            viewUtils.setText(R.id.pressureTv, ProjectContext.preferences.getInt("sava_BloodPressure_h") + "" + "/" + ProjectContext.preferences.getInt("sava_BloodPressure_l") + "mmhg");
        if (ProjectContext.preferences.getInt("sava_Sleep_time") > 0)
            viewUtils.setText(R.id.sleepTime, CommonUtils.formatMinutes(ProjectContext.preferences.getInt("sava_Sleep_time")) + "时" + "" + CommonUtils.formatSecondsOnly(ProjectContext.preferences.getInt("sava_Sleep_time")) + "分");
    }
}
