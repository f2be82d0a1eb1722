/*
 * Shows a bar chart of nightly sleep and the totals for a chosen night, merging records from the
 * server with records pulled from a connected band. initData loads the server list, then asks the
 * band to sync and starts a one-second poll through handler and syncThread. Each sleep packet that
 * onDataAvailable receives adds its minutes into dayMap and clears waiting. Once a poll finds
 * waiting still set, syncThread merges the new days into sleepList, redraws the chart and uploads
 * those days. The poll, the band callback and the merge share dayMap, pendingList, sleepList and
 * waiting.
 */
package com.alnolin.train.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.alnolin.train.bean.SleepBean;
import com.alnolin.train.widget.SleepBarChart;
import com.tormeria.mylibrary.bean.SleepData;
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
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepListActivity extends WearFitBaseActivity {
    protected CommonNavBar navBar;
    private DataParser dataParser;
    private SleepBarChart barChart;
    /**
     * Server records, replaced by the response in initData and later extended with synced days;
     * entry 0 supplies the sync start time and the one day skipped when merging.
     */
    protected List<SleepBean> sleepList = new ArrayList<>();
    /**
     * Days from dayMap that syncThread picks for display and upload.
     */
    private ArrayList<SleepBean> pendingList = new ArrayList<>();
    /**
     * Set to true just before each check in initData, so the first poll is always queued there.
     */
    private boolean needSync = true;
    /**
     * Band sleep totals keyed by a yyyyMMdd day string; filled by onDataAvailable and read by
     * syncThread.
     */
    private HashMap<String, SleepBean> dayMap = new HashMap<>();

    @Override
    protected void initData() {
        dataParser = DataParser.getInstance();
        // A tapped bar shows that night's totals in the detail views.
        barChart.setOnItemBarClickListener(new SleepBarChart.OnItemBarClickListener() {
            @Override
            public void onItemBarClick(SleepBean sleepBean) {
                showSleepDetail(sleepBean);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        showLoding();
        // Page 1 of the server list is requested; the callback decides where the band sync starts.
        ApiClient.getInstance().getSleepList("sleepList",1, result -> ApiClient.getInstance().handleResult(result, code -> {
            // The response can arrive after the screen has closed, so it is dropped then to avoid
            // touching released views.
            if(isFinishing()){
                return;
            }
            if(code == ResultCode.SUCCESS){
                sleepList = MapUtils.getList(result.getResultMap(),"sleepList", SleepBean.class);
                // With no server history, the last seven days are synced: 7*24*60*60*1000 is
                // 604,800,000 ms, which still fits in an int.
                if(sleepList.size() <= 0){
                    needSync = true;
                    if (BleManager.isConnected) {
                        //手环同步一周睡眠数据
                        BleManager.getInstance().getCommandManager().syncSleepData(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);
                        if (needSync) {
                            // Message 0 starts the poll that waits for the band's packets; the
                            // loading indicator stays until syncThread closes it.
                            handler.sendEmptyMessage(0);
                            needSync = false;
                        }
                    } else {
                        // Without a band there is nothing to wait for, so loading ends here.
                        closeLoding();
                    }
                }else{
                    // Server data is drawn at once; band days are merged in later by syncThread.
                    barChart.setData(sleepList);
                    barChart.animateBars(1000);
                    needSync = true;
                    if (BleManager.isConnected) {
                        //手环同步睡眠数据
                        BleManager.getInstance().getCommandManager().syncSleepData(sleepList.get(0).getCreate_time());
                        if (needSync) {
                            handler.sendEmptyMessage(0);
                            needSync = false;
                        }
                    } else {
                        closeLoding();
                    }
                    showSleepDetail(sleepList.get(0));
                }
            }else{
                // On a failed request the band still syncs the last seven days, as with an empty
                // list.
                if (BleManager.isConnected) {
                    //手环同步一周睡眠数据
                    BleManager.getInstance().getCommandManager().syncSleepData(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);
                    if (needSync) {
                        handler.sendEmptyMessage(0);
                        needSync = false;
                    }
                } else {
                    closeLoding();
                }
            }
        }));
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("睡眠");
        barChart = (SleepBarChart) viewUtils.findView(R.id.barChartView);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_sleep_list;
    }

    /**
     * Fills the detail views from one bean; the sleep, light and deep totals each go through
     * formatMinutes and formatSecondsOnly into a pair of views.
     */
    public void showSleepDetail(SleepBean bean) {
        viewUtils.setText(R.id.sleepHourTv, CommonUtils.formatMinutes(bean.getSleepTime()));
        viewUtils.setText(R.id.sleepMinTv, CommonUtils.formatSecondsOnly(bean.getSleepTime()));
        viewUtils.setText(R.id.lightHourTv, CommonUtils.formatMinutes(bean.getLightsleep()));
        viewUtils.setText(R.id.lightMinTv, CommonUtils.formatSecondsOnly(bean.getLightsleep()));
        viewUtils.setText(R.id.deepHourTv, CommonUtils.formatMinutes(bean.getDeepsleep()));
        viewUtils.setText(R.id.deepMinTv, CommonUtils.formatSecondsOnly(bean.getDeepsleep()));
        viewUtils.setText(R.id.daysTv, bean.getTime());
        // Sleep time is in minutes: 420 to 539 gets the first label, under 420 the second, 540 and
        // up the third; for example, 480 falls in the first band.
        if (bean.getSleepTime() >= 420 && bean.getSleepTime() < 9 * 60) {
            viewUtils.setText(R.id.sleepStateTv, "良好");
        } else if (bean.getSleepTime() < 7 * 60) {
            viewUtils.setText(R.id.sleepStateTv, "偏少");
        } else {
            viewUtils.setText(R.id.sleepStateTv, "偏多");
        }
    }

    /**
     * Bound to the looper of the thread that builds the activity; message 0 reruns syncThread one
     * second later.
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

    /**
     * Only posted to the handler and never started, so run executes on the handler's looper.
     * waiting starts false, so the first run only arms it. Each later run finishes the sync only
     * if no sleep packet cleared waiting in the past second; otherwise it polls again.
     */
    Thread syncThread = new Thread(new Runnable() {
        public void run() {
            if (waiting) {
                handler.removeCallbacks(this);
                Set<String> aSet = dayMap.keySet();
                for (String key : aSet) {
                    // A day that matches the day of entry 0 is skipped so it isn't added twice;
                    // with an empty server list every synced day is taken.
                    if (sleepList.size() > 0 && !key.equals(DateUtils.formatTime(sleepList.get(0).getCreate_time(), "yyyyMMdd"))) {
                        pendingList.add(dayMap.get(key));
                    }
                    if (sleepList.size() <= 0) {
                        pendingList.add(dayMap.get(key));
                    }
                }
                if (pendingList.size() > 0) {
                    sleepList.addAll(pendingList);
                    // Sorting uses SleepBean's own ordering, so the bean shown next is whichever
                    // sorts first.
                    Collections.sort(sleepList);
                    barChart.setData(sleepList);
                    barChart.animateBars(1000);
                    showSleepDetail(sleepList.get(0));
                    closeLoding();
                    if(pendingList.size()>0){
                        // The first entry's sleep minutes are saved under sava_Sleep_time, then
                        // only the pending days are sent to the server; the upload result is
                        // ignored.
                        ProjectContext.preferences.putInt("sava_Sleep_time",sleepList.get(0).getSleepTime());
                        ApiClient.getInstance().addSleep("addSleep",listToSBString(pendingList),result -> { });
                    }
                } else {
                    closeLoding();
                }
            } else {
                waiting = true;
                handler.sendEmptyMessage(0);
            }
        }
    });

    private boolean waiting;

    // Builds the JSON array of synced days for upload
    private String listToSBString(List<SleepBean> list) {
        // Each bean becomes an object with its deep sleep minutes, its sleep minutes and
        // create_time reformatted as yyyy-MM-dd HH:mm:ss; if a put throws, the object is still
        // added with the fields set so far.
        JSONArray array = new JSONArray();
        for (SleepBean bean : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("deepsleep", bean.getDeepsleep());
                object.put("sleeptime", bean.getSleepTime());
                object.put("create_time", DateUtils.formatTime("" + bean.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array.toString();
    }

    @Override
    public void onDataAvailable(byte[] data) {
        // The bytes become a list of ints, and position 4 holds the command code.
        List<Integer> value = ByteUtils.bytesToList(data);
        int cmd = value.get(4);
        // 82 marks a sleep record packet
        if (cmd == 82) {
            SleepData sleepData = (SleepData) dataParser.parse(value);
            // For a record dated D, the window runs from D 12:00:01 minus one day to D 11:59:59,
            // both parsed with the given pattern.
            long staLong = DateUtils.toMillis(sleepData.getDate() + " 12:00:01", "yyyyMMdd hh:mm:ss") - 24 * 60 * 60 * 1000;
            long endLong = DateUtils.toMillis(sleepData.getDate() + " 11:59:59", "yyyyMMdd hh:mm:ss");
            Log.i("Debug-I", "startTime  : " + staLong + "  end " + endLong + "  " + DateUtils.formatTime(staLong, "yyyyMMdd"));
            Log.i("Debug-I", "sleepData:" + sleepData.toString());
            SleepBean sleepBean = new SleepBean();
            // Type 1 adds to sleep minutes and type 2 to deep sleep minutes; other types add
            // nothing but still count as activity below.
            if (sleepData.getSleepType() == 1) {
                // A timestamp inside the window is filed under the day the window starts, with the
                // window end as its time; outside the window the record's own date and timestamp
                // are used.
                if (sleepData.getTimestamp() > staLong && sleepData.getTimestamp() < endLong) {
                    // A bean that already exists for the day gets the minutes added, e.g. 120
                    // stored plus 90 new gives 210; otherwise the fresh bean becomes the day's
                    // entry.
                    if (dayMap.get(DateUtils.formatTime(staLong, "yyyyMMdd")) != null) {
                        SleepBean calendarBean = dayMap.get(DateUtils.formatTime(staLong, "yyyyMMdd"));
                        int mils = dayMap.get(DateUtils.formatTime(staLong, "yyyyMMdd")).getSleepTime();
                        calendarBean.setSleepTime(sleepData.getMinutes() + mils);
                        dayMap.put(DateUtils.formatTime(staLong, "yyyyMMdd"), calendarBean);
                    } else {
                        sleepBean.setSleepTime(sleepData.getMinutes());
                        sleepBean.setDate(sleepData.getDate());
                        sleepBean.setTime(DateUtils.formatTime(endLong, "yyyy-MM-dd hh:mm:ss"));
                        dayMap.put(DateUtils.formatTime(staLong, "yyyyMMdd"), sleepBean);
                    }
                } else {
                    if (dayMap.get(sleepData.getDate()) != null) {
                        SleepBean calendarBean = dayMap.get(sleepData.getDate());
                        int mils = dayMap.get(sleepData.getDate()).getSleepTime();
                        calendarBean.setSleepTime(sleepData.getMinutes() + mils);
                        dayMap.put(sleepData.getDate(), calendarBean);
                    } else {
                        sleepBean.setSleepTime(sleepData.getMinutes());
                        sleepBean.setDate(sleepData.getDate());
                        sleepBean.setTime(DateUtils.formatTime(sleepData.getTimestamp(), "yyyy-MM-dd hh:mm:ss"));
                        dayMap.put(sleepData.getDate(), sleepBean);
                    }
                }
            } else if (sleepData.getSleepType() == 2) {
                if (sleepData.getTimestamp() > staLong && sleepData.getTimestamp() < endLong) {
                    if (dayMap.get(DateUtils.formatTime(staLong, "yyyyMMdd")) != null) {
                        SleepBean calendarBean = dayMap.get(DateUtils.formatTime(staLong, "yyyyMMdd"));
                        int mils = dayMap.get(DateUtils.formatTime(staLong, "yyyyMMdd")).getDeepsleep();
                        calendarBean.setDeepsleep(sleepData.getMinutes() + mils);
                        dayMap.put(DateUtils.formatTime(staLong, "yyyyMMdd"), calendarBean);
                    } else {
                        sleepBean.setDeepsleep(sleepData.getMinutes());
                        sleepBean.setTime(DateUtils.formatTime(endLong, "yyyy-MM-dd hh:mm:ss"));
                        sleepBean.setDate(sleepData.getDate());
                        dayMap.put(DateUtils.formatTime(staLong, "yyyyMMdd"), sleepBean);
                    }
                } else {
                    if (dayMap.get(sleepData.getDate()) != null) {
                        SleepBean calendarBean = dayMap.get(sleepData.getDate());
                        int mils = dayMap.get(sleepData.getDate()).getDeepsleep();
                        calendarBean.setDeepsleep(sleepData.getMinutes() + mils);
                        dayMap.put(sleepData.getDate(), calendarBean);
                    } else {
                        sleepBean.setDeepsleep(sleepData.getMinutes());
                        sleepBean.setTime(DateUtils.formatTime(sleepData.getTimestamp(), "yyyy-MM-dd hh:mm:ss"));
                        sleepBean.setDate(sleepData.getDate());
                        dayMap.put(sleepData.getDate(), sleepBean);
                    }
                }
            }
            // Clearing waiting tells syncThread that data is still arriving, so it polls for
            // another second.
            waiting = false;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onTaskEvent(ApiResult result) {

    }
}
