/*
 * Lists past blood-pressure readings in a paged remote list, shows the latest one on a dashboard
 * gauge, and runs measurements on a connected BLE band. Single measurements send 0x21 and run a
 * 60-second countdown. Real-time mode toggles 0x22 and runs a 600-second countdown that sends the
 * stop command when it ends. Both timers share one main-thread Handler: they are paused in onStop
 * and reposted in onStart from the saved counters and flags. Device frames reach onDataAvailable,
 * where a finished reading updates the gauge, list, preferences and server, and real-time frames
 * only update the gauge.
 */
package com.alnolin.train.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.R;
import com.alnolin.train.adapter.BloodPressureAdapter;
import com.alnolin.train.widget.DashboardView;
import com.tormeria.mylibrary.ble.BleManager;
import com.tormeria.mylibrary.model.BloodPressureInfo;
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

public class BloodPressureListActivity extends WearFitBaseActivity {

    public static final String className = BloodPressureListActivity.class.getName();


    private UniversalListParams listParams;

    protected CommonNavBar navBar;

    protected UniversalListView listView;

    private boolean measuring;
    private DataParser deviceManager;
    /**
     * Latest real-time values, stored only from 0x22 frames and passed straight to the gauge.
     */
    private int diastolic;//低压
    private int systolic;
    private DashboardView dashboard;
    private Handler handler = new Handler();
    private int countdown = 60;
    /**
     * Seconds left in real-time mode. It is reset to 600 each time the mode starts and counted
     * down by realtimeTask.
     */
    private int realtimeCountdown = 600;

    private boolean oneMeasureStarted;
    /**
     * True from a single-measurement start until its countdown ends; onStart uses it to resume the
     * countdown.
     */
    private boolean countdownRunning;
    /**
     * Decides whether the real-time button starts or stops the mode, whether onStart resumes
     * realtimeTask, and whether exit sends the 0x22 stop.
     */
    private boolean realtimeStarted;
    private ProgressBar progressBar;
    private BloodPressureAdapter adapter;

    @Override
    protected void initData() {
        deviceManager = DataParser.getInstance();
        adapter = new BloodPressureAdapter(this);
        listParams = new UniversalListParams();
        listParams.setTag(className);
        listParams.setPagingEnabled(true);
        listParams.setRefreshEnabled(false);
        listParams.setPageKey("page");
        listParams.setDataKeys(new CharSequence[]{"bloodpressureList"});
        listParams.setParams(ApiClient.getInstance().getCommonParams());
        listParams.setUrl("https://api.trainapp.example/trainapp/sportring/bloodpressureList");
        listParams.setCacheEnabled(false);
        // Paging is on and refresh is off. Pages are requested with the common params plus "page",
        // and rows come from "bloodpressureList".
        listView.setup(listParams, adapter, true);
    }

    @Override
    protected void initView() {

        navBar = viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("血压");
        navBar.setOnNavBarClick(button -> {

            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                this.tryExit();
            }
        });
        dashboard = viewUtils.getView(R.id.view);
        listView = viewUtils.getView(R.id.Common_LV);
        progressBar = viewUtils.getView(R.id.progressBar);
        // Set to 60 for the single countdown. Starting real-time mode raises it to 600, so in each
        // mode the progress value counts elapsed seconds.
        progressBar.setMax(60);
    }


    @Override
    public void onBackPressed() {
        this.tryExit();
    }

    @Override
    public void onClick(View v) {


        // A single measurement hides the idle layout, shows the countdown layout, starts the
        // countdown right away and sends 0x21 with argument 1.
        if (v.getId() == R.id.oneMeasureTv) {

            if (BleManager.isConnected) {
                measuring = true;
                viewUtils.setVisible(R.id.measureLayout, false);
                viewUtils.setVisible(R.id.measureingLayout, true);
                handler.post(countdownTask);
                countdownRunning = true;
                oneMeasureStarted = true;
                BleManager.getInstance().getCommandManager().sendCommand(0x21, 1);
            } else {
                ToastUtils.show(ProjectContext.appContext, "手环未连接");
            }
        } else if (v.getId() == R.id.measureTv) {

            if (BleManager.isConnected) {
                // Starting resets the 600-second counter and rescales the progress bar before
                // posting realtimeTask. Stopping sends 0x22 with argument 0, removes the task and
                // restores the buttons.
                if (!realtimeStarted) {
                    realtimeCountdown = 600;
                    measuring = true;
                    progressBar.setMax(600);
                    viewUtils.setVisible(R.id.oneMeasureTv, false);
                    viewUtils.setVisible(R.id.measureingLayout, true);
                    viewUtils.setText(R.id.measureTv, "关闭");
                    handler.post(realtimeTask);
                    BleManager.getInstance().getCommandManager().sendCommand(0x22, 1);
                } else {
                    BleManager.getInstance().getCommandManager().sendCommand(0x22, 0);
                    measuring = false;
                    handler.removeCallbacks(realtimeTask);
                    viewUtils.setVisible(R.id.measureingLayout, false);
                    viewUtils.setVisible(R.id.oneMeasureTv, true);
                    viewUtils.setText(R.id.measureTv, "实时测量");
                }
                // The toggle happens only while the band is connected, after either branch.
                realtimeStarted = !realtimeStarted;
            } else {
                ToastUtils.show(ProjectContext.appContext, "手环未连接");
            }
        }
    }

    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            // Returns without reposting, so the countdown stops once the activity is finishing.
            if (isFinishing()) return;
            // Example: the first run after a tap takes the counter from 60 to 59, shows 59s and
            // sets progress to 1. The sixtieth run reaches 0: it sets progress to 60, sends 0x21
            // with argument 0, clears countdownRunning and swaps the layouts back.
            countdown--;
            if (countdown <= 0) {
                progressBar.setProgress(60 - countdown);
                BleManager.getInstance().getCommandManager().sendCommand(0x21, 0);
                countdownRunning = false;
                countdown = 60;
                measuring = false;
                viewUtils.setVisible(R.id.measureLayout, true);
                viewUtils.setVisible(R.id.measureingLayout, false);
                handler.removeCallbacks(countdownTask);
            } else {
                progressBar.setProgress(60 - countdown);
                viewUtils.setText(R.id.countTimeTv, countdown + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };
    Runnable realtimeTask = new Runnable() {

        @Override
        public void run() {
            if (isFinishing()) return;
            // Same pattern over 600 seconds. When the counter reaches 0 the bar is full at 600,
            // 0x22 with argument 0 is sent, and the real-time controls are restored.
            realtimeCountdown--;
            if (realtimeCountdown <= 0) {
                progressBar.setProgress(600 - realtimeCountdown);
                BleManager.getInstance().getCommandManager().sendCommand(0x22, 0);
                measuring = false;
                handler.removeCallbacks(realtimeTask);
                viewUtils.setVisible(R.id.measureingLayout, false);
                viewUtils.setVisible(R.id.oneMeasureTv, true);
                viewUtils.setText(R.id.measureTv, "实时测量");
                handler.removeCallbacks(realtimeTask);
            } else {
                progressBar.setProgress(600 - realtimeCountdown);
                viewUtils.setText(R.id.countTimeTv, realtimeCountdown + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Pending ticks are dropped while the activity is stopped, so the counters freeze instead
        // of running in the background. onStart resumes from the saved values.
        handler.removeCallbacks(countdownTask);
        handler.removeCallbacks(realtimeTask);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (countdownRunning) {
            // Resumes after a one-second delay, so the first tick after returning does not fire
            // immediately.
            handler.postDelayed(countdownTask, 1000);
        }
        // Requiring realtimeCountdown above 0 avoids resuming a real-time countdown that has
        // already finished.
        if (realtimeStarted && realtimeCountdown > 0) {
            handler.postDelayed(realtimeTask, 1000);
        }
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_blood_pressure_list;
    }

    public void tryExit() {
        // Confirmation is asked only while measuring. On the right button, each started mode gets
        // its stop command before finish; the left button leaves the activity open.
        if (measuring) {
            DialogHelper.getInstance().showConfirmDialog(this
                    , "正在测量中，是否退出"
                    , "否", "是", action -> {
                        if (action == DialogHelper.ButtonAction.RIGHT) {

                            if (oneMeasureStarted) {
                                BleManager.getInstance().getCommandManager().sendCommand(0x21, 0);
                            }
                            if (realtimeStarted) {
                                BleManager.getInstance().getCommandManager().sendCommand(0x22, 0);
                            }
                            finish();
                        }
                    });

        } else {
            finish();
        }
    }

    @Override
    public void onDataAvailable(byte[] datas) {
        List<Integer> dats = ByteUtils.bytesToList(datas);
        // Bytes 4 and 5 select the frame kind, so the frame needs at least six bytes.
        if (dats.get(4) == 0x31 && dats.get(5) == 0x21) {
            // Frames arriving while the activity is finishing are dropped.
            if (isFinishing()) return;
            countdown = 60;

            BloodPressureInfo oxygen = (BloodPressureInfo) deviceManager.parse(dats);
            viewUtils.setVisible(R.id.measureLayout, true);
            viewUtils.setVisible(R.id.measureingLayout, false);
            Log.i("Debug-I", " getBloodOxygen   " + oxygen.getBloodPressureHigh() + "    " + oxygen.getBloodPressureLow());

            // A high value of 0 or less counts as a failure: only a toast is shown, with no change
            // to the gauge, list, preferences or server.
            if (oxygen.getBloodPressureHigh() > 0) {
                // The gauge takes the low value first, then the high value.
                dashboard.setPressure(oxygen.getBloodPressureLow(), oxygen.getBloodPressureHigh());

                HashMap<String, Object> bloodMap = new HashMap<>();
                bloodMap.put("sbp", oxygen.getBloodPressureHigh());
                bloodMap.put("dbp", oxygen.getBloodPressureLow());
                bloodMap.put("create_time", DateUtils.formatTime(oxygen.getTimeInMillis() + "", "yyyy-MM-dd HH:mm:ss"));

                // Inserts the new reading at index 0 of a copy of the rows, so it shows at the top
                // without reloading. The keys match the upload body.
                ArrayList<Map<String, Object>> datas2 = new ArrayList<>();
                datas2.addAll(adapter.getAllData());
                datas2.add(0, bloodMap);
                adapter.replaceAll(datas2);


                // Keeps only the latest high and low values, overwriting earlier ones.
                ProjectContext.preferences.putInt("sava_BloodPressure_h", oxygen.getBloodPressureHigh());
                ProjectContext.preferences.putInt("sava_BloodPressure_l", oxygen.getBloodPressureLow());

                final long timemillie = oxygen.getTimeInMillis();
                final int sbp = oxygen.getBloodPressureHigh();
                final int dbp = oxygen.getBloodPressureLow();
                // The upload callback is empty, so the server result does not affect the screen.
                ApiClient.getInstance().addBloodpressure("addBloodpressure", uploadDataListToString(timemillie, sbp, dbp), result -> {
                });

            } else {
                ToastUtils.show(ProjectContext.appContext, "本次测量失败");
            }

            // Cleared for both success and failure, so leaving afterwards needs no confirmation.
            measuring = false;
        } else if (dats.get(4) == 0x31 && dats.get(5) == 0x22) {
            if (isFinishing()) return;
            BloodPressureInfo oxygen = (BloodPressureInfo) deviceManager.parse(dats);
            Log.i("Debug-I", " getBloodOxygen222   " + oxygen.getBloodPressureHigh() + "    " + oxygen.getBloodPressureLow());
            // Real-time values only drive the gauge; they are neither listed nor uploaded.
            diastolic = oxygen.getBloodPressureLow();
            systolic = oxygen.getBloodPressureHigh();
            dashboard.setPressure(diastolic, systolic);
        }

    }

    // Builds the upload body: a JSON array holding one measurement
    private String uploadDataListToString(long timemillie, int sbp, int dbp) {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        // On a JSONException the object keeps the keys set so far, and the one-element array is
        // still returned as a string.
        try {
            object.put("sbp", sbp);
            object.put("dbp", dbp);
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
}
