/*
 * Shows live spinning bike figures on one panel and forwards back, close and voice taps to the
 * FragmentNavigator given through setCallback. The host calls setConnected when the link state
 * changes, which hides or shows the connecting hint. It calls updateData for each sample, which is
 * ignored until the page first resumes and whenever the sample is marked stopped.
 */
package com.alnolin.train.fragment;

import android.text.TextUtils;
import android.view.View;

import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.callback.FragmentNavigator;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.widget.image.GifView;

import java.util.HashMap;

import app.util.CommonUtils;

/**
 * Live panel of the spinning bike: speed, distance, time, calories, pace and resistance from the
 * bike's data; back, close and voice go to the host.
 */
public class BikeRunFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = BikeRunFragment.class.getName();

    private FragmentNavigator callback;
    /**
     * Stays false until setConnected(true), so the connecting hint shows from the start.
     */
    private boolean connected;
    /**
     * Set on the first resume and never cleared, so samples arriving before that are dropped.
     */
    private boolean resumed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bike_run;
    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.close, this);
        viewHelper.setOnClickListener(R.id.voiceLayout, this);
        viewHelper.setVisible(R.id.voiceLayout, false);
        ((GifView) viewHelper.findView(R.id.WDevice_GV)).setMovieResource(R.raw.train_bike);
        // Applies a connected state that may have arrived before the views existed.
        showConnected();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            callback.onBack();
        } else if (id == R.id.close) {
            callback.close();
        } else if (id == R.id.voiceLayout) {
            callback.onVoiceSwitch(false);
        }
    }

    public void setCallback(FragmentNavigator callback) {
        this.callback = callback;
    }

    /**
     * The bike answered: the "connecting" hint goes away.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        showConnected();
    }

    private void showConnected() {
        // setConnected may come before the views exist; the flag is then only stored, and initView
        // shows it.
        if (viewHelper != null) {
            viewHelper.setVisible(R.id.connectTv, !connected);
        }
    }

    /**
     * Shows one sample of the bike; a stopped sample keeps the figures shown.
     */
    public void updateData(HashMap<String, Object> data) {
        if (!resumed || data == null) {
            return;
        }
        // Only a Boolean true in isStop skips the sample; a missing or non-Boolean value counts as
        // running.
        if (data.get("isStop") instanceof Boolean && (Boolean) data.get("isStop")) {
            return;
        }
        float speed = NumberUtils.toFloat(MapUtils.getString(data, "speed"));
        // Speed is divided by 10 for display, and the pace is 3600 over that figure, so 120 gives
        // 12 and 300 seconds; a zero speed would divide by zero, so a fixed pace is shown instead.
        if (speed > 0) {
            viewHelper.setText(R.id.minkmTv, CommonUtils.formatPace((int) (3600 / (speed / 10))));
        } else {
            viewHelper.setText(R.id.minkmTv, "00'00''");
        }
        viewHelper.setText(R.id.speedTv, NumberUtils.format(speed / 10));
        // Distance is divided by 1000 before formatting, so 2500 gives 2.5; a field that is empty
        // keeps its previous text.
        if (!TextUtils.isEmpty(MapUtils.getString(data, "distance"))) {
            viewHelper.setText(R.id.distanceTv, NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(data, "distance")) / 1000));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "totalTime"))) {
            viewHelper.setText(R.id.timeTv, CommonUtils.formatDuration(NumberUtils.toInt(MapUtils.getString(data, "totalTime"))));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "kcal"))) {
            viewHelper.setText(R.id.calorieTv, MapUtils.getString(data, "kcal"));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(data, "incline"))) {
            viewHelper.setText(R.id.resistanceTv, MapUtils.getString(data, "incline"));
        }
    }
}
