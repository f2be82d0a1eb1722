/*
 * Lists past blood-oxygen readings from a paged remote list and drives measurements on a connected
 * BLE band. A tap on the single-measurement button sends command 0x11 and starts a 60-second
 * countdown on the main-thread Handler. A tap on the real-time button toggles command 0x12 and a
 * looping progress ring. Device frames arrive in onDataAvailable: a finished reading is prepended
 * to the adapter, saved to preferences and uploaded, while real-time frames only update the ring
 * text. The measuring flag is set by the buttons and cleared by the timer or a result, and it
 * decides whether leaving needs a confirmation dialog.
 */
package com.alnolin.train.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.RoundProgressBarNumber;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.R;
import com.alnolin.train.adapter.BloodOxygenAdapter;
import com.tormeria.mylibrary.ble.BleManager;
import com.tormeria.mylibrary.model.BloodOxygenInfo;
import com.tormeria.mylibrary.parser.DataParser;
import com.tormeria.mylibrary.utils.ByteUtils;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.DateUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenListActivity extends WearFitBaseActivity {


    public static final String className = BloodOxygenListActivity.class.getName();


    private UniversalListParams listParams;

    protected CommonNavBar navBar;

    protected UniversalListView listView;

    private DataParser deviceManager;
    private RoundProgressBarNumber progressRing;
    /**
     * Tick count of the real-time ring, from 0 to 100, advanced once per second by measureTask.
     */
    private int progress;
    private Handler handler = new Handler();
    /**
     * Seconds left in a single measurement. It is reset to 60 when the countdown ends or a result
     * frame arrives.
     */
    private int countdown = 60;
    /**
     * Set on the first single measurement and never cleared, so tryExit sends the 0x11 stop
     * whenever one has been started at any point.
     */
    private boolean oneMeasureStarted;
    private boolean realtimeStarted;
    /**
     * Last real-time reading, drawn on the ring when real-time mode is switched off.
     */
    private int bloodOxygenValue;
    /**
     * True while a measurement runs; tryExit asks for confirmation only when it is set.
     */
    private boolean measuring;
    private ProgressBar progressBar;

    private BloodOxygenAdapter adapter;

    @Override
    protected void initData() {
        deviceManager = DataParser.getInstance();
        adapter = new BloodOxygenAdapter(this);
        listParams = new UniversalListParams();
        listParams.setTag(className);
        // Paging is on and pull-to-refresh is off. Pages are requested with the common API params
        // plus a "page" key, and rows are read from the "bloodoxygenList" field.
        listParams.setPagingEnabled(true);
        listParams.setRefreshEnabled(false);
        listParams.setPageKey("page");
        listParams.setDataKeys(new CharSequence[]{"bloodoxygenList"});
        listParams.setParams(ApiClient.getInstance().getCommonParams());
        listParams.setUrl("https://api.trainapp.example/trainapp/sportring/bloodoxygenList");
        listParams.setCacheEnabled(false);

        // listView is assigned in initView, so that must have run before this line.
        listView.setup(listParams, adapter, true);
    }


    @Override
    protected void initView() {

        navBar = viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("血氧");
        navBar.setOnNavBarClick(button -> {

            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                this.tryExit();
            }
        });

        listView = viewUtils.getView(R.id.Common_LV);
        progressRing = viewUtils.getView(R.id.progressbar);
        progressBar = viewUtils.getView(R.id.progressBar);
        // The maximum of 60 matches the countdown length, so the progress value equals the seconds
        // elapsed.
        progressBar.setMax(60);
    }


    @Override
    public void onBackPressed() {
        this.tryExit();
    }

    @Override
    public void onClick(View v) {
        // A single measurement swaps the idle layout for the countdown layout, starts the
        // countdown at once and sends 0x11 with argument 1. With no band connected, only a toast
        // appears.
        if (v.getId() == R.id.oneMeasureTv) {

            if (BleManager.isConnected) {
                measuring = true;
                viewUtils.setVisible(R.id.measureLayout, false);
                viewUtils.setVisible(R.id.measureingLayout, true);
                handler.post(countdownTask);
                oneMeasureStarted = true;
                BleManager.getInstance().getCommandManager().sendCommand(0x11, 1);
            } else {
                ToastUtils.show(ProjectContext.appContext, "手环未连接");
            }
        } else if (v.getId() == R.id.measureTv) {

            if (BleManager.isConnected) {
                // realtimeStarted flips after either branch, so the same button alternately starts
                // and stops real-time mode. Starting also hides the single-measurement button.
                if (!realtimeStarted) {
                    measuring = true;
                    viewUtils.setVisible(R.id.oneMeasureTv, false);
                    viewUtils.setText(R.id.measureTv, "关闭");
                    handler.post(measureTask);
                    BleManager.getInstance().getCommandManager().sendCommand(0x12, 1);
                } else {
                    BleManager.getInstance().getCommandManager().sendCommand(0x12, 0);
                    // After stopping, the ring keeps the last real-time value.
                    progressRing.setPro(bloodOxygenValue);
                    measuring = false;
                    handler.removeCallbacks(measureTask);
                    viewUtils.setVisible(R.id.oneMeasureTv, true);
                    viewUtils.setText(R.id.measureTv, "实时测量");
                }
                realtimeStarted = !realtimeStarted;
            } else {
                ToastUtils.show(ProjectContext.appContext, "手环未连接");
            }
        }
    }

    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            // The decrement comes first, so the first run, posted without delay, already shows
            // 59s. On the sixtieth run countdown reaches 0: progress is set to 60, 0x11 with
            // argument 0 is sent, and the layouts swap back.
            countdown--;
            if (countdown <= 0) {
                progressBar.setProgress(60 - countdown);
                BleManager.getInstance().getCommandManager().sendCommand(0x11, 0);
                countdown = 60;
                measuring = false;
                viewUtils.setVisible(R.id.measureLayout, true);
                viewUtils.setVisible(R.id.measureingLayout, false);
                // This branch does not repost, so removeCallbacks only clears any copy still
                // pending.
                handler.removeCallbacks(countdownTask);
            } else {
                progressBar.setProgress(60 - countdown);
                viewUtils.setText(R.id.countTimeTv, countdown + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };
    Runnable measureTask = new Runnable() {
        @Override
        public void run() {
            // The ring climbs one step per second. On reaching 100 it is drawn full and the
            // counter restarts at 0, so the ring loops every 100 seconds until the task is
            // removed.
            progress++;
            if (progress >= 100) {
                progressRing.setProgress(progress);
                handler.postDelayed(this, 1000);
                progress = 0;
            } else {
                progressRing.setProgress(progress);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onDataAvailable(byte[] datas) {
        // The frame must hold at least six bytes, since bytes 4 and 5 are read to pick its kind.
        List<Integer> dats = ByteUtils.bytesToList(datas);
        if (dats.get(4) == 0x31 && dats.get(5) == 0x11) {
            // Frames that arrive while the activity is finishing are dropped before any view is
            // touched.
            if (isFinishing()) return;
            countdown = 60;

            BloodOxygenInfo oxygen = (BloodOxygenInfo) deviceManager.parse(dats);
            viewUtils.setVisible(R.id.measureLayout, true);
            viewUtils.setVisible(R.id.measureingLayout, false);
            Log.i("Debug-I", " getBloodOxygen   " + oxygen.getBloodOxygen());
            // A reading of 0 or less counts as a failed measurement: a toast is shown and nothing
            // is stored or uploaded.
            if (oxygen.getBloodOxygen() > 0) {
                HashMap<String, Object> bloodMap = new HashMap<>();
                bloodMap.put("saturation", oxygen.getBloodOxygen());
                bloodMap.put("create_time", DateUtils.formatTime(oxygen.getTimeInMillis() + "", "yyyy-MM-dd HH:mm:ss"));

                // Copies the adapter rows and inserts the new reading at index 0, so it appears at
                // the top without a reload. The map uses the same keys as the upload body.
                ArrayList<Map<String, Object>> datas2 = new ArrayList<>();
                datas2.addAll(adapter.getAllData());
                datas2.add(0, bloodMap);
                adapter.replaceAll(datas2);

                final long timemillie = oxygen.getTimeInMillis();
                final int hr = oxygen.getBloodOxygen();

                // Only the latest value is kept in preferences, overwriting the previous one.
                ProjectContext.preferences.putInt("sava_BloodOxygen", hr);

                // The empty callback ignores the upload result, so the row stays on screen
                // whatever the outcome.
                ApiClient.getInstance().addBloodoxygen("addBloodoxygen", uploadDataListToString(timemillie, hr), result -> {
                });

                progressRing.setPro(oxygen.getBloodOxygen());
                progressRing.setText(oxygen.getBloodOxygen());
            } else {
                ToastUtils.show(ProjectContext.appContext, "本次测量失败");
            }
            // Cleared on both outcomes, so exiting after a result needs no confirmation.
            measuring = false;
        } else if (dats.get(4) == 0x31 && dats.get(5) == 0x12) {
            if (isFinishing()) return;
            BloodOxygenInfo oxygen = (BloodOxygenInfo) deviceManager.parse(dats);
            // Real-time frames only refresh the ring text and remember the value; they are neither
            // listed nor uploaded.
            bloodOxygenValue = oxygen.getBloodOxygen();
            progressRing.setText(bloodOxygenValue);
        }
    }

    // Builds the upload body: a JSON array holding one measurement
    private String uploadDataListToString(long timemillie, int hr) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        // On a JSONException the object keeps whatever keys were set before it, and the
        // one-element array is still returned.
        try {
            object.put("saturation", hr);
            object.put("create_time", DateUtils.formatTime("" + timemillie, "yyyy-MM-dd HH:mm:ss"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(object);
        return array.toString();
    }

    @Override
    public void onTaskEvent(ApiResult result) {

    }

    @Override
    protected void onDestroy() {
        // Removes both tasks so neither runs against the destroyed activity.
        handler.removeCallbacks(countdownTask);
        handler.removeCallbacks(measureTask);
        super.onDestroy();
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_blood_oxygen_list;
    }

    public void tryExit() {
        // When the user confirms, stop commands are sent for every mode ever started, then the
        // activity closes. The left button keeps it open.
        if (measuring) {
            DialogHelper.getInstance().showConfirmDialog(this
                    , "正在测量中，是否退出"
                    , "否", "是", action -> {
                        if (action == DialogHelper.ButtonAction.RIGHT) {

                            if (oneMeasureStarted) {
                                BleManager.getInstance().getCommandManager().sendCommand(0x11, 0);
                            }
                            if (realtimeStarted) {
                                BleManager.getInstance().getCommandManager().sendCommand(0x12, 0);
                            }
                            finish();
                        }
                    });

        } else {
            finish();
        }
    }
}
