/*
 * Edits one alarm in a list of alarm clocks, or appends a new one, and saves the whole list to the
 * server and then to the connected wearable. initData reads the alarm, the list and its index from
 * the intent, fills the hour and minute pickers and binds them to currentClock. The period rows
 * and a custom-period screen (request 200) set the period of currentClock. Saving serializes every
 * clock with clocksToJson and sends the result through ApiClient.modifySetting. Only after the
 * server accepts does BleManager push this alarm to the device; on failure the list entry is put
 * back.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.DatePickerView;
import com.alnolin.train.R;
import com.alnolin.train.bean.AlarmClock;
import com.tormeria.mylibrary.ble.BleManager;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearFitClockChangeActivity extends WearFitBaseActivity {
    protected CommonNavBar navBar;
    /**
     * Alarm passed in "intent_bean"; null means a new alarm is being added.
     */
    private AlarmClock clock;
    private DatePickerView hourPicker, minutePicker;
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    /**
     * Full list from "intent_string"; position ("intent_int", default 0) is the index being
     * edited.
     */
    private ArrayList<AlarmClock> clockList;
    private int position;
    /**
     * The alarm that the pickers and period rows write to; for an existing alarm it is the same
     * object as clock.
     */
    private AlarmClock currentClock;
    private boolean isNew;

    @Override
    protected int setContentById() {
        return R.layout.activity_wear_fit_clock_change;
    }

    /**
     * Lights one of four icons: 0x80 lights oneIv, 0x7f daysIv, 0x1f workIv, and any other value
     * customIv.
     */
    public void updatePeriodIcons(int period) {
        viewUtils.setVisible(R.id.oneIv, period == 0x80);
        viewUtils.setVisible(R.id.daysIv, period == 0x7f);
        viewUtils.setVisible(R.id.workIv, period == 0x1f);
        if (period == 0x80 || period == 0x7f || period == 0x1f) {
            viewUtils.setVisible(R.id.customIv, false);

        } else {
            viewUtils.setVisible(R.id.customIv, true);
        }
    }

    @Override
    protected void initData() {
        // Uses hourPicker and minutePicker, which initView assigns, so initView must have run
        // first.
        clock = (AlarmClock) getIntent().getSerializableExtra("intent_bean");
        clockList = (ArrayList<AlarmClock>) getIntent().getSerializableExtra("intent_string");
        position = getIntent().getIntExtra("intent_int", 0);

        isNew = clock == null;
        if (!isNew) {
            currentClock = clock;
        } else {
            // A new alarm starts at 07:00 with period 0x80, and its inode is the current list
            // size, e.g. 3 when three alarms already exist.
            currentClock = new AlarmClock();
            currentClock.setPeriod(0x80);
            currentClock.setHour("07");
            currentClock.setMinute("00");
            currentClock.setInode(clockList.size());
        }


        // Builds 24 hour labels "00" to "23" and 60 minute labels "00" to "59", so each label's
        // index equals its number and a value selects its own index, e.g. hour "07" selects index
        // 7.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                hours.add("0" + i);
                minutes.add("0" + i);
            } else {
                if (i < 24)
                    hours.add("" + i);

                minutes.add("" + i);
            }
        }

        hourPicker.setData(hours);
        minutePicker.setData(minutes);
        // An hour that NumberUtils reads as 0 preselects index 0, which is "00".
        if (NumberUtils.toInt(currentClock.getHour()) == 0) {
            hourPicker.setSelected(0);
        } else {
            hourPicker.setSelected(NumberUtils.toInt(currentClock.getHour()));
        }
        if (NumberUtils.toInt(currentClock.getMinute()) == 0) {
            minutePicker.setSelected(0);
        } else {
            minutePicker.setSelected(NumberUtils.toInt(currentClock.getMinute()));
        }

        // Each picker change is written straight into currentClock as the label string.
        hourPicker.setOnSelectListener(value -> currentClock.setHour(value));
        minutePicker.setOnSelectListener(value -> currentClock.setMinute(value));

        updatePeriodIcons(currentClock.getPeriod());


    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(button -> {
            // Save switches the alarm on, then writes it back at position or appends it, before
            // the list is serialized.
            if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                currentClock.setIsOpen(1);
                if (!isNew)
                    clockList.set(position, currentClock);
                else
                    clockList.add(currentClock);

                Log.i("Debug-I", " json: " + clocksToJson(clockList).toString());
                String clockJson = clocksToJson(clockList).toString();

                //请求服务器修改设置

                if (BleManager.isConnected) {
                    showLoding();
                    ApiClient.getInstance().modifySetting("updata_wearfit_setting", BleManager.getInstance().getAddress(), "alarm_clock", clockJson, result -> {
                        ApiClient.getInstance().handleResult(result, statusCode -> {
                            if (statusCode == ResultCode.SUCCESS) {
                                //修改成功
                                closeLoding();
                                // The device is written only after the server accepts, using
                                // numeric hour and minute, e.g. "07" becomes 7.
                                BleManager.getInstance().getCommandManager().setAlarmClock(currentClock.getInode(), currentClock.getIsOpen(), NumberUtils.toInt(currentClock.hour), NumberUtils.toInt(currentClock.minute), currentClock.period);

                                BaseContext.instance.post(result);

                                finish();
                            } else {
                                closeLoding();
                                //修改服务器失败 显示错误代码 本地数据恢复原状
                                ToastUtils.showResult(statusCode);
                                // On failure an edited entry is reset at position, and a new
                                // clock is removed from the end of clockList.
                                if (clock != null)
                                    clockList.set(position, clock);
                                else
                                    clockList.remove(clockList.size() - 1);

                            }
                        });
                    });
                }
            } else if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }
        });
        navBar.setWhiteBarWithTexts("保存", "闹钟设置");
        hourPicker = (DatePickerView) viewUtils.getView(R.id.hourPv);
        minutePicker = (DatePickerView) viewUtils.getView(R.id.minutePv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (200 == requestCode) {
            // A missing "intent_int" extra falls back to 0x7f.
            if (data != null && resultCode == RESULT_OK) {
                int cu = data.getIntExtra("intent_int", 0x7f);
                Log.i("Debug-I", "custom  : " + cu);
                // The returned period is stored and the icons are refreshed; a value other than
                // the three presets lights customIv.
                currentClock.setPeriod(cu);
                updatePeriodIcons(currentClock.getPeriod());

            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();


        if (i == R.id.oneLayout) {
            currentClock.setPeriod(0x80);
            updatePeriodIcons(currentClock.getPeriod());
        } else if (i == R.id.daysLayout) {
            currentClock.setPeriod(0x7f);
            updatePeriodIcons(currentClock.getPeriod());
        } else if (i == R.id.workLayout) {
            currentClock.setPeriod(0x1f);
            updatePeriodIcons(currentClock.getPeriod());
        } else {
            // Any other clicked view opens the custom screen, which passes the current period as
            // "intent_int" unless it is 0x80; the result returns through request code 200.
            if (currentClock.getPeriod() == 0x80)
                startActivityForResult(new Intent(WearFitClockChangeActivity.this, WearFitClockCustomActivity.class), 200);
            else

                startActivityForResult(new Intent(WearFitClockChangeActivity.this, WearFitClockCustomActivity.class).putExtra("intent_int", currentClock.getPeriod()), 200);

        }
    }

    /**
     * Serializes each clock as an object with hour, minute, period, isOpen and inode; an empty
     * list gives an empty array, and after a JSONException the partly filled object is still
     * appended.
     */
    public JSONArray clocksToJson(List<AlarmClock> clocks) {
        JSONArray jsonArray = new JSONArray();
        for (AlarmClock clock : clocks) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("hour", clock.getHour());
                jsonObject.put("minute", clock.getMinute());
                jsonObject.put("period", clock.getPeriod());
                jsonObject.put("isOpen", clock.getIsOpen());
                jsonObject.put("inode", clock.getInode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Both callbacks are left empty; saving relies on the ApiClient callback instead.
     */
    @Override
    public void onTaskEvent(ApiResult result) {
    }

    @Override
    public void onDataAvailable(byte[] data) {
    }

}
