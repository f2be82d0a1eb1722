/*
 * Runs the live screen for a running, walking or cycling session. A handler-driven tick each
 * second adds to time, distance, pace and calories in a RunData and reports it to the host
 * RuningActivity. Running and walking take distance from stepCount × stepLength every two ticks.
 * Cycling takes distance, speed and pace from location fixes passed to updateLocation. The chosen
 * goal (distance, time or calories) fills a progress bar and ends the session when reached, while
 * pause, resume and a hold-to-end button stop and restart the tick chain and location updates.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.RoundProgressBar;
import com.alnolin.train.R;
import com.alnolin.train.activity.RuningActivity;
import com.alnolin.train.bean.RunData;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.NumberUtils;

import app.util.CommonUtils;

import java.util.ArrayList;

public class RuningFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = RuningFragment.class.getName();

    /**
     * ---------------------  内部变量   --------------------------------------------------------------------
     */
    private TextView pauseView, distanceView;
    /**
     * Kept alongside pauseView so both buttons route through onClick.
     */
    TextView resumeView;
    private ProgressBar progressBar;

    /**
     * Percent filled on the round end button while it is held: 0 to 100, reset to 0 on release.
     */
    private int holdProgress;  //长按进度

    private View endView;
    private RoundProgressBar roundProgressBar;
    /**
     * Host activity; it receives every RunData update and the pause and resume calls for location.
     */
    private RuningActivity activity;

    //用来记录数据
    RunData runData;

    //跑步的目标类型   0 自由状态  1 公里 2 时间 3 消耗
    //运动类型，运动   0 ,步行1, 骑行 2
    private int runMode, targetType, elapsedSeconds;


    //用户手动暂停
    boolean userPaused;


    //是否暂停
    boolean isPaused;


    //总距离（米）
    private float totalDistance = 0;

    //定位记录
    private ArrayList<AMapLocation> locations = new ArrayList<>();

    //自动暂停检测
    boolean pauseArmed, resumePending = true;
    /**
     * Counts ticks since the last step-distance update; it resets at 2, so each segment covers two
     * seconds.
     */
    private int tickCount;


    // 最近三段距离，用于计算配速
    private float currentSegment = 0;
    /**
     * Previous two-second segment, shifted along on each update so pace can average up to three
     * segments.
     */
    private float previousSegment = 0;
    private float olderSegment = 0;


    // 暂停的方式, 有自由手动暂停，自动计算后暂停(SAVE_RUN_SETTING_PAUSE 分设置 有 0计时模式 -几秒测试无品速则暂停，以及1手动模式)
    // 目标类型运动检查下目标完成没，完成了也暂停

    private SensorManager sensorManager;
    /**
     * Step counter sensor, created only when runMode is not 2; the same check guards registration
     * and unregistration.
     */
    private Sensor stepSensor;
    private SensorEventListener sensorListener;
    private float stepLength;//步长

    /**
     * Steps counted since the last segment; the tick turns them into meters and resets them to 0.
     */
    int stepCount;

    //手动及自动暂停模式（true自动暂停，false手动暂停）
    boolean autoPauseEnabled;


    //卡路里因子
    private float calorieFactor = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a RuningActivity; any other host throws
        // ClassCastException here.
        activity = (RuningActivity) context;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.pauseTv) {

            // userPaused marks a pause made by the button, so the auto-pause check does not call
            // pause() again.
            userPaused = true;

            pause();

        } else if (viewId == R.id.resumeTv) {
            isPaused = false;
            userPaused = false;

            viewHelper.setVisible(R.id.pauseTv, true);
            viewHelper.setVisible(R.id.pauseLayout, false);
            // Clearing any pending tick before sending message 0 keeps a single tick chain, so
            // time does not advance twice per second after resume.
            handler.removeCallbacks(tickRunnable);
            handler.sendEmptyMessage(0);
            activity.resumeLocating();

        } else if (viewId == R.id.mapIv) {
            activity.showRunMapFragment();

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks, hold steps and pause checks, so no runnable touches views after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (runMode != 2) {
            sensorManager.unregisterListener(sensorListener);
        }

    }

    /**
     * Only sets the flag and swaps the buttons; the tick sees isPaused on its next run, removes
     * itself and stops rescheduling.
     */
    public void pause() {
        isPaused = true;
        viewHelper.setVisible(R.id.pauseTv, false);
        viewHelper.setVisible(R.id.pauseLayout, true);
        activity.pauseLocating();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_runing;
    }

    //根据参数初始化运动类型和目标
    @Override
    protected void initData() {
        // runMode: 0 running, 1 walking, 2 cycling, chosen by the branches below.
        runMode = getArguments().getInt("intent_int", 0);
        targetType = getArguments().getInt("intent_bean", 0);
        String runSetting = getArguments().getString("intent_string");

        //初始化存储数据
        runData = new RunData();

        if (runMode == 0) {
            calorieFactor = 1.036F;
            // Only running reads the auto-pause setting; for walking and cycling autoPauseEnabled
            // stays false.
            autoPauseEnabled = ProjectContext.preferences.getInt("SAVE_RUN_SETTING_PAUSE", 0) == 0;
            viewHelper.setText(R.id.titleTv, "跑步");
            stepLength = 0.75f;
            viewHelper.setImageResource(R.id.numIv, R.drawable.icon_runing_step);

        } else if (runMode == 1) {
            viewHelper.setText(R.id.titleTv, "步行");
            stepLength = 0.75f;
            calorieFactor = 0.8214F;
            viewHelper.setImageResource(R.id.numIv, R.drawable.icon_runing_step);

        } else if (runMode == 2) {
            calorieFactor = 0.6142F;
            viewHelper.setText(R.id.titleTv, "骑行");
            viewHelper.setImageResource(R.id.numIv, R.drawable.icon_runing_cycling);
            viewHelper.setText(R.id.numNametV, "时速");
        }
        viewHelper.setGone(R.id.targeLayout, targetType == 0);
        viewHelper.setGone(R.id.progressLayout, targetType == 0);

        // Distance goal in kilometers becomes meters, so "5" gives a targetValue of 5000.
        if (targetType == 1) {
            viewHelper.setText(R.id.targeNameTv, "公里");
            targetValue = (int) (NumberUtils.parseFloat(runSetting) * 1000);
            viewHelper.setText(R.id.targeNumTv, runSetting);

        } else if (targetType == 2) {
            viewHelper.setText(R.id.targeNameTv, "");
            // Time goal in minutes becomes seconds, so "30" gives 1800.
            targetValue = NumberUtils.parseInt(runSetting) * 60;
            distanceView.setTextSize(54f);
            viewHelper.setText(R.id.targeNumTv, CommonUtils.formatSeconds(targetValue));

            viewHelper.setVisible(R.id.distanceNameTv, false);
            viewHelper.setVisible(R.id.timeNameTv, true);

        }

        // Calorie goal swaps the labels: the large number shows kilocalories and the third field
        // shows kilometers, matching how the tick fills them.
        if (targetType == 3) {
            viewHelper.setImageResource(R.id.calorieIv, R.drawable.icon_runing_distance);
            viewHelper.setText(R.id.targeNameTv, "千卡");
            targetValue = NumberUtils.parseInt(runSetting);
            viewHelper.setText(R.id.targeNumTv, targetValue + "");

            viewHelper.setText(R.id.distanceNameTv, "千卡");
            viewHelper.setText(R.id.calorieNameTv, "公里");
        }
        // Uses progressBar and distanceView from initView, so initView must run first; with no
        // goal targetValue stays 0 and the progress layout is hidden.
        progressBar.setMax(targetValue);

        // Starts the tick chain: message 0 posts tickRunnable one second later.
        handler.sendEmptyMessage(0);

        //获取计步传感器
        if (runMode != 2)  {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            sensorListener = new StepSensorListener(this);
        }


        // The step listener is registered 200 ms after setup and not at once, and only for running
        // and walking.
        handler.postDelayed(() -> {
            if (runMode != 2)
                sensorManager.registerListener(sensorListener, stepSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }, 200);

    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar) viewHelper.getView(R.id.progressBar);
        roundProgressBar = (RoundProgressBar) viewHelper.getView(R.id.progressBarNum);


        //长按结束
        endView = viewHelper.getView(R.id.endTv);
        // Each press restarts the hold fill; returning false leaves the event to the view's own
        // handling.
        endView.setOnTouchListener((view, motionEvent) -> {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                // The first step comes after 20 ms; each step adds 2, so about 50 steps (roughly
                // one second) reach 100.
                handler.postDelayed(holdRunnable, 20);


            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(holdRunnable);
                // Releasing early cancels the pending step and empties the ring, so a short tap
                // never opens the exit dialog.
                holdProgress = 0;

                roundProgressBar.setProgress(0);
            }

            return false;
        });

        pauseView = (TextView) viewHelper.getView(R.id.pauseTv);
        pauseView.setOnClickListener(this);
        resumeView = (TextView) viewHelper.getView(R.id.resumeTv);
        resumeView.setOnClickListener(this);

        viewHelper.setOnClickListener(R.id.mapIv, this);

        distanceView = (TextView) viewHelper.getView(R.id.distanceTv);

    }

    int pendingSteps;

    /**
     * what 0 schedules the next one-second tick, 1 the next five-second pause check, 2 the next 20
     * ms hold step.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                handler.postDelayed(tickRunnable, 1000);
            } else if (msg.what == 1) {
                handler.postDelayed(pauseCheckRunnable, 5000);
            } else if (msg.what == 2) {
                handler.postDelayed(holdRunnable, 20);
            }
        }
    };

    Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            // At 100 the exit dialog opens and scheduling stops; below 100 message 2 queues the
            // next step.
            holdProgress += 2;
            if (holdProgress >= 100) {
                holdProgress = 100;
                DialogHelper.getInstance().showMessageDialog(getActivity(), "确定退出运动吗？", "确定退出", "继续运动", (flag) -> {
                    if (flag == DialogHelper.ButtonAction.LEFT) {
                        // With recorded locations, quitting stops the tick and pause check and
                        // sends the final record; with none, the activity simply closes.
                        if (locations.size() > 0) {
                            handler.removeCallbacks(pauseCheckRunnable);
                            handler.removeCallbacks(tickRunnable);
                            activity.onRecordUpdated(runData, true);
                        } else {
                            getActivity().finish();
                        }
                    }
                });
                handler.removeCallbacks(this);
            } else {
                handler.sendEmptyMessage(2);
            }

            roundProgressBar.setProgress(holdProgress);
        }
    };

    /**
     * The first run only arms the check and queues another run five seconds later. Any later run
     * that finds it armed sets the current pace to 0, and with auto-pause on it also pauses the
     * session unless the user already paused.
     */
    Runnable pauseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (pauseArmed) {
                if (autoPauseEnabled) {
                    isPaused = true;
                    resumePending = true;
                    runData.setCurrPeiSu(0);

                    if (!userPaused) {
                        pause();
                    }

                } else {
                    runData.setCurrPeiSu(0);
                }

                return;
            }

            handler.sendEmptyMessage(1);
            pauseArmed = true;
        }
    };


    //每秒更新运动数据
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without rescheduling is what stops the chain; resume restarts it through
            // message 0.
            if (isPaused) {
                handler.removeCallbacks(this);
                return;
            }

            elapsedSeconds++;
            runData.setTime(elapsedSeconds);

            tickCount++;

            // Cycling never enters here, as stepLength is set only for running and walking.
            if (tickCount >= 2 && runMode != 2) {
                olderSegment = previousSegment;
                previousSegment = currentSegment;
                // stepLength is set only for running and walking. Cycling skips this block, and
                // distance comes from updateLocation instead.
                currentSegment = stepCount * stepLength;
                stepCount = 0;

                totalDistance += currentSegment;
                runData.setDistance((int) totalDistance);

                tickCount = 0;
            }

            if (runMode == 2) {
                // Cycling pace comes from updateLocation.
            } else if (olderSegment > 0) {
                // Pace in seconds per kilometer over six seconds of segments: segments of 3, 3 and
                // 3 m give 9 m, and 6 / 0.009 ≈ 666.
                runData.setCurrPeiSu((int) (6 / ((olderSegment + previousSegment + currentSegment) / 1000)));

            } else if (previousSegment > 0 && olderSegment <= 0) {
                // Only two segments exist yet, so four seconds are used: 4 m and 4 m give 4 /
                // 0.008 = 500.
                runData.setCurrPeiSu((int) (4 / ((previousSegment + currentSegment) / 1000)));

            } else if (previousSegment <= 0 && olderSegment <= 0) {
                runData.setCurrPeiSu((int) (2 / (currentSegment / 1000)));
            }

            if (runData.getDistance() > 0) {
                viewHelper.setText(R.id.peisuTv, CommonUtils.formatDurationQuoted(runData.getCurrPeiSu()));
            } else {
                viewHelper.setText(R.id.peisuTv, "00\'00\"");
            }

            // Kilometers × 60 × calorieFactor, put through formatFloat and parsed back; 2000 m
            // running gives 2 × 60 × 1.036 = 124.32 before formatting.
            runData.setCalorie(NumberUtils.parseFloat(NumberUtils.formatFloat(totalDistance / 1000 * 60 * calorieFactor)));

            // Distance and no-goal modes show distance large, then time, then calories; distances
            // under one meter show as zero.
            if (targetType == 1 || targetType == 0) {
                if (totalDistance < 1) {
                    viewHelper.setText(R.id.distanceTv, "" + NumberUtils.formatFloat(0f));

                } else {
                    viewHelper.setText(R.id.distanceTv, "" + NumberUtils.formatFloat(totalDistance / 1000));

                }

                viewHelper.setText(R.id.timeTv, CommonUtils.formatSeconds(elapsedSeconds));

                viewHelper.setText(R.id.calorieTv, "" + runData.getCalorie());

            }

            // A time goal swaps the first two fields: elapsed time goes large and kilometers go to
            // the time field.
            if (targetType == 2) {

                viewHelper.setText(R.id.distanceTv, CommonUtils.formatSeconds(elapsedSeconds));
                viewHelper.setText(R.id.timeTv, "" + NumberUtils.formatFloat(totalDistance / 1000));

                viewHelper.setText(R.id.calorieTv, "" + runData.getCalorie());

            }
            if (targetType == 3) {
                viewHelper.setText(R.id.distanceTv, runData.getCalorie() + "");
                viewHelper.setText(R.id.timeTv, CommonUtils.formatSeconds(elapsedSeconds));

                viewHelper.setText(R.id.calorieTv, NumberUtils.formatFloat(totalDistance / 1000) + "");
            }

            //进度条
            if (targetType == 1) {
                progressBar.setProgress((int) totalDistance);
            }

            if (targetType == 2) {
                progressBar.setProgress(elapsedSeconds);
            }

            if (targetType == 3) {
                progressBar.setProgress((int) runData.getCalorie());
            }

            //目标完成后结束
            if (targetType == 1 && totalDistance >= targetValue) {
                handler.removeCallbacks(this);
                isPaused = true;
                activity.onRecordUpdated(runData, true);
                return;

            } else if (targetType == 2 && elapsedSeconds >= targetValue) {
                handler.removeCallbacks(this);
                isPaused = true;
                activity.onRecordUpdated(runData, true);
                return;

            } else if (targetType == 3 && (int) runData.getCalorie() >= targetValue) {
                handler.removeCallbacks(this);
                isPaused = true;
                activity.onRecordUpdated(runData, true);
                return;

            }


            // Cycling shows the km/h speed that updateLocation stored in this slot.
            if (runMode == 2) {
                viewHelper.setText(R.id.numTv, runData.getCurrSpeed() + "");
            }
            // Non-final update each second, then the next tick is queued.
            activity.onRecordUpdated(runData, false);
            handler.sendEmptyMessage(0);
        }
    };

    //目标值
    private int targetValue;

    public void updateLocation(AMapLocation oldLocaiotn, AMapLocation newLocation) {

        // Every fix is stored, even for running and walking; the hold-to-end dialog uses the count
        // to choose between saving and closing.
        locations.add(newLocation);

        // The GPS icon shows status 0 as weak, 1 as strong, and any other value with a third icon.
        if (newLocation.getGpsAccuracyStatus() == 0) {
            Log.i("Debug-I", "GPS信号弱");
            viewHelper.setImageResource(R.id.gpsIv, R.drawable.icon_run_gps_2);
        } else if (newLocation.getGpsAccuracyStatus() == 1) {
            Log.i("Debug-I", "GPS信号强");
            viewHelper.setImageResource(R.id.gpsIv, R.drawable.icon_run_gps_3);
        } else {
            viewHelper.setImageResource(R.id.gpsIv, R.drawable.icon_run_gps_1);
        }


        // Distance and speed come from locations only when cycling and a previous fix exists; the
        // first fix only updates the icon.
        if (oldLocaiotn == null || runMode != 2) {
            return;
        }

        //运动数据显示
        if (newLocation.getSpeed() <= 25) {

            olderSegment = previousSegment;
            previousSegment = currentSegment;
            // Segments shift as in the tick, but here each one is the distance between two fixes.
            currentSegment = AMapUtils.calculateLineDistance(
                            new LatLng(oldLocaiotn.getLatitude(), oldLocaiotn.getLongitude()),
                            new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
            totalDistance += AMapUtils.calculateLineDistance(
                            new LatLng(oldLocaiotn.getLatitude(), oldLocaiotn.getLongitude()),
                            new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));

            // m/s × 3.6 gives km/h, so 5 m/s is shown as 18.
            runData.setCurrSpeed(NumberUtils.parseFloat(NumberUtils.formatFloat(newLocation.getSpeed() * 3.6f)));

            // Pace is 1000 / speed, for example 5 gives 200.
            runData.setCurrPeiSu(newLocation.getSpeed() > 0 ? (int) (1000 / newLocation.getSpeed()) : 0);

            runData.setDistance((int) totalDistance);

        } else {
            // For a too-fast fix, a jump of 30 m or more adds exactly 30 m and a shorter jump adds
            // nothing, so one bad fix cannot inflate the distance.
            if (AMapUtils.calculateLineDistance(
                    new LatLng(oldLocaiotn.getLatitude(), oldLocaiotn.getLongitude()),
                    new LatLng(newLocation.getLatitude(), newLocation.getLongitude())) >= 30) {
                totalDistance += 30;

                runData.setDistance((int) totalDistance);

            }

        }
    }

}
