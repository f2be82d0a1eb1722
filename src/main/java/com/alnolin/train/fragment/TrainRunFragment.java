/*
 * Live run screen. It shows pace, distance, time, calories, speed and incline from maps pushed
 * into updateRunData, and forwards button taps to the FragmentNavigator given by setListener. The
 * voice setting lives in the SAVE_VOICE preference: initData reads it into the icon and a tap
 * flips it. Updates are ignored until onResume has run. A stop flagged isNew asks the navigator to
 * call switchRun(false).
 */
package com.alnolin.train.fragment;

import android.text.TextUtils;
import android.view.View;

import app.text.TextBuilder;
import app.util.CommonUtils;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.TrainDistanceView;
import com.alnolin.train.R;
import com.alnolin.train.callback.FragmentNavigator;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.HashMap;

public class TrainRunFragment extends BaseFragment  implements View.OnClickListener{
    public static final String TAG=TrainRunFragment.class.getName();
    /**
     * Must be set before any click or stop update, since onClick and updateRunData call it without
     * a null check.
     */
    private FragmentNavigator listener;
    private TrainDistanceView distanceView;
    /**
     * Set true by onResume and never cleared in this class, so updates are accepted from the first
     * resume onward.
     */
    private boolean resumed=false;
    /**
     * Last isStop value received; it decides whether the text fields are updated.
     */
    private boolean stopped;

    @Override
    protected void initData() {
        // The voice icon mirrors the stored SAVE_VOICE flag.
        if (ProjectContext.preferences.getBoolean("SAVE_VOICE")){
            viewHelper.setImageResource(R.id.voiceIv,R.drawable.icon_run_yuyin_y);
        }else {
            viewHelper.setImageResource(R.id.voiceIv,R.drawable.icon_run_yuyin_n);
        }
    }

    @Override
    protected void initView() {
        distanceView=viewHelper.findView(R.id.distanceView);
        viewHelper.setOnClickListener(R.id.back,this);
        viewHelper.setOnClickListener(R.id.speedAdd,this);
        viewHelper.setOnClickListener(R.id.speedDel,this);
        viewHelper.setOnClickListener(R.id.inclineAdd,this);
        viewHelper.setOnClickListener(R.id.inclineDel,this);
        viewHelper.setOnClickListener(R.id.close,this);
        viewHelper.setOnClickListener(R.id.voiceLayout,this);
        // The voice toggle starts hidden.
        viewHelper.setVisible(R.id.voiceLayout,false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_train_run;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            listener.onBack();
        }else if (id == R.id.speedAdd){
            listener.changeSpeed(true);
        }else if (id == R.id.speedDel){
            listener.changeSpeed(false);
        }else if (id == R.id.inclineAdd){
            listener.changeIncline(true);
        }else if (id == R.id.inclineDel){
            listener.changeIncline(false);
        }else if (id == R.id.close){
            listener.close();
        }else if (id == R.id.voiceLayout) {
            // Flips the stored flag, the icon and the navigator notice together, so all three
            // agree.
            if (ProjectContext.preferences.getBoolean("SAVE_VOICE")){
                viewHelper.setImageResource(R.id.voiceIv,R.drawable.icon_run_yuyin_n);
                ProjectContext.preferences.putBoolean("SAVE_VOICE",false);
                listener.onVoiceSwitch(false);
            }else {
                viewHelper.setImageResource(R.id.voiceIv,R.drawable.icon_run_yuyin_y);
                ProjectContext.preferences.putBoolean("SAVE_VOICE",true);
                listener.onVoiceSwitch(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed=true;
    }

    /*
     * update run data , set PaceTV, 'DistanceTV','timeTV','calTV','speedTV','inTV' resourses
     * */
    public void updateRunData(HashMap<String, Object> resultMap) {
        if (!resumed) return;

        // A map without isStop is dropped. When isStop is present, it and isNew must both be
        // Boolean values, since unboxing a missing one throws NullPointerException.
        if (!TextUtils.isEmpty(MapUtils.getString(resultMap, "isStop"))){
            stopped=(Boolean) resultMap.get("isStop");
        }else {
            return;
        }
        boolean isNew=(Boolean) resultMap.get("isNew");
        // While stopped, no text changes; only a new stop ends the run through the navigator.
        if (stopped){
            if (isNew) {
                listener.switchRun(false);
            }
        }else{
            // Pace is computed only for a positive speed, which avoids dividing by zero; otherwise
            // 00'00'' is shown.
            if (!TextUtils.isEmpty(MapUtils.getString(resultMap, "speed"))
                    && NumberUtils.parseFloat(MapUtils.getString(resultMap, "speed"))>0){
                // Example: a speed of 100 gives 3600 / (100/10) = 360 seconds per km, which
                // formatPace turns into text.
                float secondPerHour=60*60;
                // seconds needed for one km at the reported speed (tenths of km/h)
                float hour=secondPerHour/(NumberUtils.parseFloat(MapUtils.getString(resultMap, "speed"))/10);
                StringBuilder builder=TextBuilder.newBuilder("");
                builder.append(CommonUtils.formatPace((int) hour));
                viewHelper.setText(R.id.minkmTv,builder.toString());
            }else {
                viewHelper.setText(R.id.minkmTv,"00\'00\'\'");
            }
            if (!TextUtils.isEmpty(MapUtils.getString(resultMap,"distance"))){
                StringBuilder builder=TextBuilder.newBuilder("");
                // The distance value is divided by 1000 before formatting, so 2500 becomes 2.5.
                builder.append(NumberUtils.formatDistance(Float.valueOf(NumberUtils.parseFloat(MapUtils.getString(resultMap, "distance"))/1000)));
                viewHelper.setText(R.id.distanceTv,builder.toString());
            }

            if (!TextUtils.isEmpty(MapUtils.getString(resultMap,"totalTime"))){
                StringBuilder builder=TextBuilder.newBuilder("");
                // totalTime is parsed as whole seconds and formatted by formatSeconds.
                builder.append(CommonUtils.formatSeconds(NumberUtils.parseInt(MapUtils.getString(resultMap, "totalTime"))));
                viewHelper.setText(R.id.timeTv,builder.toString());
            }
            if (!TextUtils.isEmpty(MapUtils.getString(resultMap,"kcal"))){
                StringBuilder builder=TextBuilder.newBuilder("");
                builder.append(MapUtils.getString(resultMap,"kcal"));
                viewHelper.setText(R.id.calorieTv,builder.toString());
            }
            if (!TextUtils.isEmpty(MapUtils.getString(resultMap,"speed"))){
                StringBuilder builder=TextBuilder.newBuilder("");
                // The speed value is divided by 10 for display, so 85 shows as 8.5.
                builder.append(NumberUtils.format(Float.valueOf(NumberUtils.toFloat(MapUtils.getString(resultMap, "speed"))/10)));
                viewHelper.setText(R.id.speedTv,builder.toString());
            }
            if (!TextUtils.isEmpty(MapUtils.getString(resultMap,"incline"))){
                StringBuilder builder=TextBuilder.newBuilder("");
                // Incline has no scaling; dividing by 1 yields a float, so 3 is shown as 3.0.
                builder.append(NumberUtils.parseFloat(MapUtils.getString(resultMap, "incline"))/1);
                viewHelper.setText(R.id.inclineTv,builder.toString());
            }
        }
    }
    /**
     * Clears the distance view only for a new train. It does nothing if initView has not set
     * distanceView yet.
     */
    public void resetDistance(boolean isNewTrain){
        if (isNewTrain){
            if (distanceView!=null){
                distanceView.reset();
            }
        }
    }

    public void setListener(FragmentNavigator listener) {
        this.listener = listener;
    }
}
