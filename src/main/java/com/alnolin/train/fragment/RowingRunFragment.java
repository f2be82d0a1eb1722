/*
 * Shows live rowing-machine figures: pace, distance, time, calories, speed and stroke count. The
 * host activity pushes these into updateStats once the fragment has resumed. Back, close and voice
 * buttons forward straight to the FragmentNavigator.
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

import app.util.CommonUtils;

import java.util.HashMap;

public class RowingRunFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = RowingRunFragment.class.getName();
    private FragmentNavigator callback;
    /**
     * Makes the voice button's visibility get set from the first accepted reading only.
     */
    private boolean firstUpdate = true;
    /**
     * Set in onResume; readings that arrive before it are dropped.
     */
    private boolean resumed = false;

    public void setCallback(FragmentNavigator callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.close, this);
        viewHelper.setOnClickListener(R.id.voiceLayout, this);
        ((GifView)viewHelper.findView(R.id.WDevice_GV)).setMovieResource(R.raw.train_rowing);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_rawing;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            callback.onBack();
        } else if (i == R.id.close) {
            callback.close();
        } else if (i == R.id.voiceLayout) {
            callback.onVoiceSwitch(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    public void updateStats(HashMap<String, Object> values) {
        if (!resumed) {
            return;
        }

        if (firstUpdate) {
            // The first accepted map must hold a Boolean under "isNew"; a missing value would
            // unbox null and throw.
            viewHelper.setVisible(R.id.voiceLayout, (boolean) values.get("isNew"));
        }
        firstUpdate = false;

        if(!TextUtils.isEmpty(MapUtils.getString(values, "speed")) && NumberUtils.parseInt(MapUtils.getString(values, "speed"))>0){
            // Speed is ten times km/h and is rounded to one decimal before the pace is worked out.
            // For example, "123" gives 12.3, and 3600/12.3 = 292.68, truncated to 292 seconds per
            // km.
            float peisu = NumberUtils.parseFloat(NumberUtils.formatOneDecimal(NumberUtils.parseFloat(MapUtils.getString(values, "speed")) / 10));
            viewHelper.setText(R.id.minkmTv, "" + CommonUtils.formatPace((int) (3600/peisu)));
        }else{
            viewHelper.setText(R.id.minkmTv, "00\'00\'\'");
        }

        // Distance is divided by 1000 and shown with two decimals.
        if(!TextUtils.isEmpty(MapUtils.getString(values, "distance"))){
            viewHelper.setText(R.id.distanceTv, "" + NumberUtils.formatTwoDecimals(NumberUtils.parseFloat(MapUtils.getString(values, "distance")) / 1000));
        }
        if(!TextUtils.isEmpty(MapUtils.getString(values, "totalTime"))){
            viewHelper.setText(R.id.timeTv, "" + CommonUtils.formatDuration(NumberUtils.parseInt(MapUtils.getString(values, "totalTime"))));
        }
        if(!TextUtils.isEmpty(MapUtils.getString(values, "kcal"))){
            viewHelper.setText(R.id.calorieTv, "" + MapUtils.getString(values, "kcal"));
        }
        if(!TextUtils.isEmpty(MapUtils.getString(values, "speed"))){
            viewHelper.setText(R.id.speedTv, "" +NumberUtils.formatOneDecimal(NumberUtils.parseFloat(MapUtils.getString(values, "speed")) / 10));
        }
        // The stroke-count row stays hidden until a non-empty "pulpTimes" arrives; after that
        // nothing here hides it again.
        if(!TextUtils.isEmpty(MapUtils.getString(values, "pulpTimes"))){
            viewHelper.setVisible(R.id.rl_pulp, true);
            viewHelper.setText(R.id.pulpTimes, "" + MapUtils.getString(values, "pulpTimes"));
        }
    }
}
