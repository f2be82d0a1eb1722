/*
 * Live rowing-session screen that shows pace, distance, time, calories and speed pushed in through
 * updateRunData, and forwards back, close and voice taps to a FragmentNavigator. setRunCallback
 * has to be called before any click or enableVoice(true), because runCallback is used without a
 * null check. Updates that arrive before the first onResume are ignored.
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

public class BikeRowingRunFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = BikeRowingRunFragment.class.getName();
    private boolean isStopped;
    private FragmentNavigator runCallback;
    /**
     * Set on the first resume and never cleared, so only updates that come before the screen is
     * first shown are dropped.
     */
    private boolean resumed = false;


    /**
     * Only true reaches the navigator; false does nothing here, while the voice button sends
     * false.
     */
    public void enableVoice(boolean isEnable) {
        if (isEnable) {
            runCallback.onVoiceSwitch(true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.close, this);
        viewHelper.setOnClickListener(R.id.voiceLayout, this);
        ((GifView) viewHelper.findView(R.id.WDevice_GV)).setMovieResource(R.raw.train_rowing);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_rawing;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back) {
            runCallback.onBack();
        } else if (id == R.id.close) {
            runCallback.close();
        } else if (id == R.id.voiceLayout) {
            runCallback.onVoiceSwitch(false);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    public void setRunCallback(FragmentNavigator runCallback) {
        this.runCallback = runCallback;
    }

    public void updateRunData(HashMap<String, Object> data) {

        if (resumed) {

            // "isStop" must be present as a Boolean; while it is true no field is refreshed, so
            // the display keeps its last values.
            this.isStopped = (boolean) data.get("isStop");

            if (isStopped) {
                return;
            }


            // Speed is divided by 10, and 3600 divided by that result is truncated to int and
            // passed to formatPace; for speed "120" this gives 3600 / 12 = 300. An empty, zero or
            // negative speed shows 00'00'' instead and avoids dividing by zero.
            if (!TextUtils.isEmpty(MapUtils.getString(data, "speed")) && NumberUtils.toFloat(MapUtils.getString(data, "speed")) > 0) {
                String mimkm = CommonUtils.formatPace((int) (3600 / (NumberUtils.toFloat(MapUtils.getString(data, "speed")) / 10)));
                viewHelper.setText(R.id.minkmTv, mimkm);
            } else {
                viewHelper.setText(R.id.minkmTv, "00'00''");
            }

            if (!TextUtils.isEmpty(MapUtils.getString(data, "distance"))) {
                // Distance is divided by 1000 before formatting; "2500" is shown as
                // formatDecimal(2.5).
                viewHelper.setText(R.id.distanceTv, "" + NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(data, "distance")) / 1000));
            }

            if (!TextUtils.isEmpty(MapUtils.getString(data, "totalTime"))) {
                viewHelper.setText(R.id.timeTv, CommonUtils.formatDuration(NumberUtils.toInt(MapUtils.getString(data, "totalTime"))));
            }
            if (!TextUtils.isEmpty(MapUtils.getString(data, "kcal"))) {
                viewHelper.setText(R.id.calorieTv, MapUtils.getString(data, "kcal"));
            }

            if (!TextUtils.isEmpty(MapUtils.getString(data, "speed"))) {
                // Uses the same divide-by-10 scale as the pace, so "120" is shown as format(12.0).
                viewHelper.setText(R.id.speedTv, "" + NumberUtils.format(NumberUtils.toFloat(MapUtils.getString(data, "speed")) / 10));
            }
        }

    }

}
