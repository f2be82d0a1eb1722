/*
 * Shows the band's reminder settings and opens the editors for alarms, the sedentary reminder and
 * do-not-disturb. The settings map can arrive in three ways: from the intent, from the adapter's
 * onResult callback, or from an "updata_wearfit_setting" task event. Each of these paths goes
 * through showSettings, which keeps the last non-null map and redraws the alarm list and the two
 * on/off labels. Row taps only show a toast while BleManager reports no connection.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.alnolin.train.adapter.AlarmClockAdapter;
import com.alnolin.train.bean.AlarmClock;
import com.google.gson.Gson;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.base.ProjectContext;
import com.tormeria.mylibrary.ble.BleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reminders of the band: the alarm clocks (from the server settings' "alarm_clock" list), the
 * sedentary reminder and do-not-disturb. Opened from the band settings with the settings map
 * (intent_bean); follows every "updata_wearfit_setting" reply.
 */
public class WearFitRemindActivity extends WearFitBaseActivity implements AlarmClockAdapter.DataCallback {
    /** The band holds this many alarm clocks. */
    private static final int MAX_CLOCKS = 8;

    /**
     * Starts empty so that showSettings and the editors always get a map, even when none was
     * passed; each non-null map replaces it rather than merging into it.
     */
    private HashMap<String, Object> settings = new HashMap<>();
    private AlarmClockAdapter adapter;

    @Override
    protected int setContentById() {
        return R.layout.activity_wear_fit_remind;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("提醒设置");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }
        });
        // The activity serves as both the context and the data callback, so the adapter's onResult
        // lands in showSettings.
        adapter = new AlarmClockAdapter(this, this);
        ((ListView) viewUtils.getView(R.id.listView)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // This is null when the extra is missing; showSettings then keeps the empty map, which
        // shows no clocks and both reminders as off.
        HashMap<String, Object> map = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        showSettings(map);
    }

    private void showSettings(HashMap<String, Object> map) {
        // A null map keeps the previous settings instead of clearing them.
        if (map != null) {
            settings = map;
        }
        adapter.replaceAll(readClocks(settings));
        // Only the string "1" counts as on; any other or missing value shows the reminder as off.
        viewUtils.setText(R.id.sedentaryTv, "1".equals(MapUtils.getString(settings, "remind_sedentary")) ? "已开启" : "未开启");
        viewUtils.setText(R.id.disturbTv, "1".equals(MapUtils.getString(settings, "disturb_mode")) ? "已开启" : "未开启");
    }

    /**
     * The alarm clocks of the settings: "alarm_clock" holds a JSON array text or a parsed list.
     */
    static ArrayList<AlarmClock> readClocks(Map<String, Object> settings) {
        // Two forms are accepted: a List is converted by MapUtils, and non-empty String text is
        // parsed by Gson as a JSON array. A null settings map, empty text or any other type yields
        // an empty list.
        Object value = settings == null ? null : settings.get("alarm_clock");
        if (value instanceof List) {
            return MapUtils.getBeanList(settings, "alarm_clock", AlarmClock.class);
        }
        ArrayList<AlarmClock> clocks = new ArrayList<>();
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            // Gson gives null for a JSON null text, hence the check before adding.
            AlarmClock[] parsed = new Gson().fromJson((String) value, AlarmClock[].class);
            if (parsed != null) {
                Collections.addAll(clocks, parsed);
            }
        }
        return clocks;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The connection check comes first, so while disconnected none of the three rows opens
        // anything.
        if (!BleManager.isConnected) {
            ToastUtils.show(ProjectContext.appContext, "请先连接手环");
            return;
        }
        if (id == R.id.addLayout) {
            ArrayList<AlarmClock> clocks = adapter.getAllData();
            // With MAX_CLOCKS (8) alarms already listed, the add screen is not opened.
            if (clocks.size() >= MAX_CLOCKS) {
                ToastUtils.show(ProjectContext.appContext, "最多设置" + MAX_CLOCKS + "个闹钟");
                return;
            }
            startActivity(new Intent(this, WearFitClockChangeActivity.class).putExtra("intent_string", clocks));
        } else if (id == R.id.sedentaryLayout) {
            // Both reminders share WearFitTimeChangeActivity: intent_boolean true selects the
            // sedentary reminder and false selects do-not-disturb, and the whole settings map goes
            // along with it.
            startActivity(new Intent(this, WearFitTimeChangeActivity.class).putExtra("intent_bean", settings).putExtra("intent_boolean", true));
        } else if (id == R.id.disturbLayout) {
            startActivity(new Intent(this, WearFitTimeChangeActivity.class).putExtra("intent_bean", settings).putExtra("intent_boolean", false));
        }
    }

    @Override
    public void onResult(HashMap<String, Object> map) {
        showSettings(map);
    }

    @Override
    public void onDataAvailable(byte[] data) {
    }

    @Override
    public void onTaskEvent(ApiResult result) {
        // Only setting replies that carry a map cause a redraw; all other events are ignored.
        if ("updata_wearfit_setting".equals(result.getTaskId()) && result.getResultMap() != null) {
            showSettings(result.getResultMap());
        }
    }
}
