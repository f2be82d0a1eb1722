/*
 * Shows live lap treadmill figures and turns taps on speed, incline, back, close and voice into
 * FragmentNavigator calls; setNavigator must come before any tap. The host feeds figures through
 * updateFirstData, which shows a sample even when it is stopped, and through updateData, which
 * skips stopped samples. Both go through show, which drops everything until the page first
 * resumes. The voice choice is a stored preference, read when data starts and flipped on each tap.
 */
package com.alnolin.train.fragment;

import android.text.TextUtils;
import android.view.View;

import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.callback.FragmentNavigator;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.HashMap;

import app.util.CommonUtils;

/**
 * Live panel of the lap treadmill screen (RUN1 data): speed and incline buttons, voice toggle,
 * back and close go to the host; figures come through updateFirstData/updateData.
 */
public class CircleRunFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = CircleRunFragment.class.getName();

    private FragmentNavigator navigator;
    /**
     * Set on the first resume and never cleared, so samples that come earlier are lost, including
     * an opening one from updateFirstData.
     */
    private boolean resumed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_train_run;
    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.close, this);
        viewHelper.setOnClickListener(R.id.speedAdd, this);
        viewHelper.setOnClickListener(R.id.speedDel, this);
        viewHelper.setOnClickListener(R.id.inclineAdd, this);
        viewHelper.setOnClickListener(R.id.inclineDel, this);
        viewHelper.setOnClickListener(R.id.voiceLayout, this);
    }

    @Override
    protected void initData() {
        // The saved choice only sets the icon here; the host is not told until the user taps.
        showVoice(ProjectContext.preferences.getBoolean("SAVE_VOICE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    private void showVoice(boolean on) {
        viewHelper.setImageResource(R.id.voiceIv, on ? R.drawable.icon_run_yuyin_y : R.drawable.icon_run_yuyin_n);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            navigator.onBack();
        } else if (id == R.id.close) {
            navigator.close();
        } else if (id == R.id.speedAdd) {
            navigator.changeSpeed(true);
        } else if (id == R.id.speedDel) {
            navigator.changeSpeed(false);
        } else if (id == R.id.inclineAdd) {
            navigator.changeIncline(true);
        } else if (id == R.id.inclineDel) {
            navigator.changeIncline(false);
        } else if (id == R.id.voiceLayout) {
            // Flips the stored choice and saves it, then updates the icon and tells the host, so
            // the preference and the icon stay in step even where the host keeps the empty default
            // onVoiceSwitch.
            boolean on = !ProjectContext.preferences.getBoolean("SAVE_VOICE");
            ProjectContext.preferences.putBoolean("SAVE_VOICE", on);
            showVoice(on);
            navigator.onVoiceSwitch(on);
        }
    }

    public void setNavigator(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * The machine's state when the screen opens: shown even when it is stopped.
     */
    public void updateFirstData(HashMap<String, Object> data) {
        show(data);
    }

    /**
     * A running sample; stopped samples keep the figures shown.
     */
    public void updateData(HashMap<String, Object> data) {
        // Boolean.TRUE.equals treats a missing or non-Boolean isStop as running; a null map is
        // skipped.
        if (data == null || Boolean.TRUE.equals(data.get("isStop"))) {
            return;
        }
        show(data);
    }

    private void show(HashMap<String, Object> data) {
        if (!resumed || data == null) {
            return;
        }
        float speed = NumberUtils.toFloat(MapUtils.getString(data, "speed"));
        // Speed is divided by 10 for display, and the pace is 3600 over that figure, so 80 gives 8
        // and 450 seconds; a zero or negative speed shows a fixed pace instead of dividing by
        // zero.
        viewHelper.setText(R.id.minkmTv, speed > 0 ? CommonUtils.formatPace((int) (3600 / (speed / 10))) : "00'00''");
        viewHelper.setText(R.id.speedTv, NumberUtils.format(speed / 10));
        // Distance is divided by 1000 before formatting, so 1500 gives 1.5; each figure whose
        // field is empty keeps the text it had.
        if (!TextUtils.isEmpty(MapUtils.getString(data, "distance"))) {
            viewHelper.setText(R.id.distanceTv, NumberUtils.formatDistance(NumberUtils.parseFloat(MapUtils.getString(data, "distance")) / 1000));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "totalTime"))) {
            viewHelper.setText(R.id.timeTv, CommonUtils.formatSeconds(NumberUtils.parseInt(MapUtils.getString(data, "totalTime"))));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "kcal"))) {
            viewHelper.setText(R.id.calorieTv, MapUtils.getString(data, "kcal"));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "incline"))) {
            viewHelper.setText(R.id.inclineTv, MapUtils.getString(data, "incline"));
        }
    }
}
