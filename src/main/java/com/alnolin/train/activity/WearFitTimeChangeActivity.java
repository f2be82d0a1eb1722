/*
 * Edits one of two watch reminder windows, chosen by a boolean intent extra: the sedentary
 * reminder when it is true (the default) or the do-not-disturb reminder when it is false. initData
 * reads the on/off flag and the begin and end times from the settings map passed in the intent,
 * and shows them. Tapping a time opens a picker, and onDateSet writes the picked value into
 * startTime or endTime according to isPickingStart. The save button in the nav bar and the on/off
 * icon both call uploadSetting, which sends the values to the server first and writes them to the
 * watch over BLE only after that. uploadFromToggle tells the result handler which of the two
 * started the upload.
 */
package com.alnolin.train.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.tormeria.mylibrary.ble.BleManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.DateUtils;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

public class WearFitTimeChangeActivity extends WearFitBaseActivity implements OnDateSetListener {
    protected CommonNavBar navBar;
    private TimePickerDialog timePickerDialog;
    /**
     * Settings map from the intent extra. The disturb_* keys are read for do-not-disturb and the
     * sedentary_* keys for the sedentary reminder, with times held as yyyy-MM-dd HH:mm:ss strings.
     */
    private HashMap<String, Object> settings = new HashMap<>();
    private boolean isLongSit;
    /**
     * Two-digit hour and minute strings of the shown times, formatted from startTime and endTime.
     */
    private String startHour;
    private String startMinute;
    private String endHour;
    private String endMinute;
    /**
     * Epoch milliseconds of the window. uploadSetting formats both back to yyyy-MM-dd HH:mm:ss and
     * splits them into hour and minute for the watch.
     */
    private long startTime;
    private long endTime;
    /**
     * Set in onClick and read later by onDateSet to decide whether the picked value replaces the
     * start or the end.
     */
    private boolean isPickingStart;
    private boolean remindEnabled;
    /**
     * True when either time was missing from the settings and fell back to now, or after any
     * picked time changed. While it is true, tapping the icon only flips it locally, and the save
     * button has to send the change.
     */
    private boolean usingDefaultTime;
    /** True while the pending upload was started by toggling the switch. */
    private boolean uploadFromToggle;

    @Override
    protected void initData() {
        // The cast assumes the extra was put as a HashMap. remindEnabled is true only for the
        // exact string "1", so an absent or any other value reads as off.
        settings = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        isLongSit = getIntent().getBooleanExtra("intent_boolean", true);

        if (!isLongSit) {
            remindEnabled = "1".equals(MapUtils.getString(settings, "disturb_mode"));

            if (!TextUtils.isEmpty(MapUtils.getString(settings, "disturb_begintime"))) {
                startTime = DateUtils.toMillis(MapUtils.getString(settings, "disturb_begintime"), "yyyy-MM-dd HH:mm:ss");
                startHour = DateUtils.formatTime(startTime, "HH");
                startMinute = DateUtils.formatTime(startTime, "mm");
                viewUtils.setText(R.id.startTv, startHour + ":" + startMinute);
            } else {
                // A missing begin time falls back to the current time and leaves the label
                // unfilled. The picker then opens at now, and icon taps stop uploading.
                startTime = System.currentTimeMillis();
                usingDefaultTime = true;
            }

            if (!TextUtils.isEmpty(MapUtils.getString(settings, "disturb_endtime"))) {
                endTime = DateUtils.toMillis(MapUtils.getString(settings, "disturb_endtime"), "yyyy-MM-dd HH:mm:ss");
                endHour = DateUtils.formatTime(endTime, "HH");
                endMinute = DateUtils.formatTime(endTime, "mm");
                viewUtils.setText(R.id.endTv, endHour + ":" + endMinute);
            } else {
                endTime = System.currentTimeMillis();
                usingDefaultTime = true;
            }
        } else {
            remindEnabled = "1".equals(MapUtils.getString(settings, "remind_sedentary"));

            if (!TextUtils.isEmpty(MapUtils.getString(settings, "sedentary_begintime"))) {
                startTime = DateUtils.toMillis(MapUtils.getString(settings, "sedentary_begintime"), "yyyy-MM-dd HH:mm:ss");
                startHour = DateUtils.formatTime(startTime, "HH");
                startMinute = DateUtils.formatTime(startTime, "mm");
                viewUtils.setText(R.id.startTv, startHour + ":" + startMinute);
            } else {
                startTime = System.currentTimeMillis();
                usingDefaultTime = true;
            }

            if (!TextUtils.isEmpty(MapUtils.getString(settings, "sedentary_endtime"))) {
                endTime = DateUtils.toMillis(MapUtils.getString(settings, "sedentary_endtime"), "yyyy-MM-dd HH:mm:ss");
                endHour = DateUtils.formatTime(endTime, "HH");
                endMinute = DateUtils.formatTime(endTime, "mm");
                viewUtils.setText(R.id.endTv, endHour + ":" + endMinute);
            } else {
                endTime = System.currentTimeMillis();
                usingDefaultTime = true;
            }

        }
        // navBar is assigned in initView, so initView must have run before this line. The right
        // text starts empty, and onDateSet sets the save label once a picked time differs.
        navBar.setWhiteBarWithTexts("", !isLongSit ? "勿扰提醒" : "久坐提醒");
        viewUtils.setText(R.id.hintTv, !isLongSit ? "勿扰提醒" : "久坐提醒");
        viewUtils.setImageResource(R.id.timeIv, remindEnabled ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);

    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick((CommonNavBar.NavBarButton button) -> {
            if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                // Compares full millisecond values, not only hour and minute. For example, a start
                // of 22:00 and an end of 07:00 on the same day give endTime < startTime, so the
                // save is refused with a toast and nothing is uploaded.
                if (endTime > startTime) {
                    // Marks the upload as a save, so a server failure does not flip remindEnabled
                    // back.
                    uploadFromToggle = false;
                    uploadSetting(remindEnabled ? "1" : "0");
                } else {
                    ToastUtils.showToast(ProjectContext.appContext, "结束时间需大于开始时间");
                }
            } else if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }
        });

    }


    /**
     * Incoming BLE data and task events are ignored; this screen only reacts to the upload
     * callback.
     */
    @Override
    public void onDataAvailable(byte[] bytes) {
    }

    @Override
    public void onTaskEvent(ApiResult result) {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.startTv) {
            showTimePicker(Type.HOURS_MINS, "请选择开始时间", startTime);
            isPickingStart = true;
        } else if (id == R.id.endTv) {
            showTimePicker(Type.HOURS_MINS, "请选择结束时间", endTime);
            isPickingStart = false;
        } else if (id == R.id.timeIv) {
            // The icon flips at once. If an upload follows and fails, the result handler flips it
            // back because uploadFromToggle is set.
            remindEnabled = !remindEnabled;
            viewUtils.setImageResource(R.id.timeIv, remindEnabled ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
            if (!usingDefaultTime) {
                uploadFromToggle = true;
                uploadSetting(remindEnabled ? "1" : "0");
            }
        }
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_wear_fit_time_change;
    }

    /**
     * Builds a fresh picker on each call, preset to the given millis, with this activity as the
     * callback so the choice lands in onDateSet.
     */
    private void showTimePicker(Type type, String title, long time) {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder();
        builder.setType(type);
        builder.setCallBack(this);
        builder.setTitleStringId(title);
        builder.setCurrentMillseconds(time);
        builder.setThemeColor(getResources().getColor(R.color.blue));
        builder.setWheelItemTextSize(18);
        timePickerDialog = builder.build();
        timePickerDialog.show(getSupportFragmentManager(), "abc");
    }


    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long time) {
        if (isPickingStart) {
            startHour = DateUtils.formatTime(time, "HH");
            startMinute = DateUtils.formatTime(time, "mm");
            Log.i("Debug-I", "startTime1" + time);
            // Only a value different from the current one updates the label, shows the save text
            // and sets usingDefaultTime. From then on, icon taps no longer upload.
            if (startTime != time) {
                startTime = time;
                navBar.setWhiteBarWithTexts("保存", !isLongSit ? "勿扰提醒" : "久坐提醒");
                viewUtils.setText(R.id.startTv, startHour + ":" + startMinute);
                usingDefaultTime = true;
            }

        } else {
            endHour = DateUtils.formatTime(time, "HH");
            endMinute = DateUtils.formatTime(time, "mm");
            if (endTime != time) {
                endTime = time;
                navBar.setWhiteBarWithTexts("保存", !isLongSit ? "勿扰提醒" : "久坐提醒");
                viewUtils.setText(R.id.endTv, endHour + ":" + endMinute);
                usingDefaultTime = true;
            }
            Log.i("Debug-I", "endTime" + time);
        }
    }

    public void uploadSetting(String isRemindOpen) {
        // With no BLE connection the call returns before the loader shows, and nothing is sent to
        // the server or the watch.
        if (!BleManager.isConnected) return;
        this.showLoding();

        // Sends the flag as "1" or "0" together with the device address, isLongSit and both
        // formatted times.
        ApiClient.getInstance().modifyRemindSetting("updata_wearfit_setting",
                BleManager.getInstance().getAddress(), isLongSit,
                isRemindOpen, DateUtils.formatTime(startTime, "yyyy-MM-dd HH:mm:ss"),
                "" + DateUtils.formatTime(endTime, "yyyy-MM-dd HH:mm:ss"), (result) ->
                        ApiClient.getInstance().checkResult(result, (resultCode) -> {
                            // The watch is written only after the server reports success, using
                            // the hour and minute of the uploaded times parsed to ints.
                            if (resultCode == ResultCode.SUCCESS) {
                                closeLoding();
                                ToastUtils.showToast(ProjectContext.appContext, "设置成功");
                                if (isLongSit) {
                                    BleManager.getInstance().getCommandManager().setSitLongRemind(remindEnabled ? 1 : 0, NumberUtils.toInt(DateUtils.formatTime(startTime, "HH")), NumberUtils.toInt(DateUtils.formatTime(startTime, "mm")), NumberUtils.toInt(DateUtils.formatTime(endTime, "HH")), NumberUtils.toInt(DateUtils.formatTime(endTime, "mm")), 45);
                                } else {
                                    BleManager.getInstance().getCommandManager().setDoNotDisturb(remindEnabled ? 1 : 0, NumberUtils.toInt(DateUtils.formatTime(startTime, "HH")), NumberUtils.toInt(DateUtils.formatTime(startTime, "mm")), NumberUtils.toInt(DateUtils.formatTime(endTime, "HH")), NumberUtils.toInt(DateUtils.formatTime(endTime, "mm")));
                                }
                                // After the watch command, the raw result is posted on
                                // BaseContext.instance.
                                BaseContext.instance.post(result);
                            } else {
                                // On failure of a toggle sent from onClick, remindEnabled is
                                // inverted and the icon redrawn to undo it. Nothing is sent to the watch.
                                if (uploadFromToggle) {
                                    remindEnabled = !remindEnabled;
                                    viewUtils.setImageResource(R.id.timeIv, remindEnabled ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
                                }
                                closeLoding();
                                ToastUtils.showResultError(resultCode);
                            }
                        }));

    }
}
