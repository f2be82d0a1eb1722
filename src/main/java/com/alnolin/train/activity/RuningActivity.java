/*
 * Runs an active workout session. It hosts a map fragment and a live-stats fragment in one
 * container, receives AMap location fixes, and plays voice prompts and an optional looping beat.
 * initData copies the launch extras into a Bundle shared by both fragments, reads the broadcast,
 * beat and screen-on preferences, and schedules the beat. The location listener filters fixes and
 * forwards them to both fragments, and run data comes back through onRecordUpdated to trigger
 * distance, time and finish prompts. Every prompt goes through playAudioAsset on a single
 * MediaPlayer, gated by playerReady.
 */
package com.alnolin.train.activity;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.alnolin.train.bean.RunData;
import com.alnolin.train.fragment.RunMapFragment;
import com.alnolin.train.fragment.RuningFragment;
import com.ralrolor.projectframe.base.ProjectContext;

import java.io.IOException;

public class RuningActivity extends BaseActivity {
    /**
     * Asset names of the voice clips played through playAudioAsset; onRecordUpdated picks the run,
     * step and bike sets by runType 0, 1 and 2.
     */
    private static final String AUDIO_SPORT_PAUSE = "sports_pause.mp3";
    private static final String AUDIO_SPORT_RESUME = "sports_resume.mp3";
    private static final String AUDIO_SPORT_END = "sports_end.mp3";
    private static final String AUDIO_RUN_2 = "sport_run_2.mp3";
    private static final String AUDIO_RUN_5 = "sport_run_5.mp3";
    private static final String AUDIO_RUN_10 = "sport_run_10.mp3";

    private static final String AUDIO_STEP_2 = "sport_step_2.mp3";
    private static final String AUDIO_STEP_5 = "sport_step_5.mp3";
    private static final String AUDIO_STEP_10 = "sport_step_10.mp3";

    private static final String AUDIO_BIKE_2 = "sport_bike_2.mp3";
    private static final String AUDIO_BIKE_5 = "sport_bike_5.mp3";
    private static final String AUDIO_BIKE_10 = "sport_bike_10.mp3";
    private static final String AUDIO_BIKE_20 = "sport_bike_20.mp3";

    private static final String AUDIO_TIME_5 = "sport_time_5.mp3";
    private static final String AUDIO_TIME_15 = "sport_time_15.mp3";
    private static final String AUDIO_TIME_30 = "sport_time_30.mp3";
    private static final String AUDIO_TIME_60 = "sport_time_60.mp3";

    /**
     * Single player shared by every prompt. Each caller resets it before playAudioAsset sets a new
     * source, and onDestroy sets it to null, after which playAudioAsset returns without playing.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Cleared after each clip starts and set again by the prepared listener; prompts check it
     * before they play.
     */
    private boolean playerReady = true;//语音是否可播放

    private Bundle bundle;
    private FragmentManager fm;
    /**
     * Holds the most recently begun transaction; hideFragments adds its hide steps to it.
     */
    private FragmentTransaction transaction;

    private RunMapFragment runMapFragment;
    private RuningFragment runingFragment;

    /**
     * Counts accepted GPS fixes; only the third and later fixes reach the stats fragment.
     */
    private int locationCount;//用于丢弃前两次定位数据
    /**
     * Previous forwarded fix, passed along with each new one; it is null for the first forwarded
     * fix.
     */
    private AMapLocation lastLocation;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private boolean broadcastEnabled;//广播是否开启
    private boolean beatEnabled;//节拍是否开启
    /**
     * Set once a weak-signal state is seen, so the GPS prompt plays when entering that state and
     * not on every fix.
     */
    private boolean gpsWeak;//GPS弱
    private int runType;//运动类型
    private int targetValue;//目标

    /**
     * Created only when beatEnabled is true.
     */
    private SoundPool soundPool;
    private int beatSoundId;
    private int beatStreamId;

    //2000米, 5000米, 10000米, 20000米
    private boolean distance2Announced;
    /**
     * Each flag is set once its mark is announced, so each mark plays at most once per session.
     */
    private boolean distance5Announced;
    private boolean distance10Announced;
    private boolean distance20Announced;

    //5分钟, 15分钟, 30分钟, 60分钟
    private boolean time5Announced;
    private boolean time15Announced;
    private boolean time30Announced;
    private boolean time60Announced;

    /**
     * 显示跑步页
     */
    public void showRuningFragment() {

        // Reuses one fragment instance: it is created and added under its tag only on the first
        // call. After that, every known fragment is hidden and this one is shown in the same
        // transaction.
        transaction = fm.beginTransaction();

        if (runingFragment == null) {
            runingFragment = new RuningFragment();
            runingFragment.setArguments(bundle);
            transaction.add(R.id.contentView, runingFragment, RuningFragment.TAG);
        }

        hideFragments();

        transaction.show(runingFragment);
        transaction.commit();
    }

    @Override
    protected void initData() {
        runType = getIntent().getIntExtra("intent_int",
                0);
        targetValue = getIntent().getIntExtra("intent_bean", 0);
        String targetType = getIntent().getStringExtra("intent_string");
        // Both fragments receive this same Bundle as their arguments.
        bundle = new Bundle();
        bundle.putInt("intent_int", runType);
        bundle.putInt("intent_bean", targetValue);
        bundle.putString("intent_string", targetType);

        // Broadcast defaults to on (stored 0); the beat needs stored 1 and run type 0.
        broadcastEnabled = ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BROADCAST", 0) == 0;
        beatEnabled = ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT") == 1 && runType == 0;

        // Screen-on defaults to enabled; the window flag keeps the display awake for as long as
        // this window is shown.
        if (ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_CANDELA", 0) == 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        fm = getSupportFragmentManager();
        // The map fragment is added first and the stats fragment second, so the stats page is the
        // one left visible.
        showRunMapFragment();
        showRuningFragment();

        this.mediaPlayer.setOnPreparedListener(mp -> {
            playerReady = true;
            Log.i("Debug-I", "播放完成");
        });

        if (beatEnabled) {
            try {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                AssetManager am = BaseContext.instance.getAssets();
                AssetFileDescriptor afd = am.openFd("sport_beat.mp3");
                beatSoundId = soundPool.load(afd, 1);
                // SoundPool.load completes asynchronously, and play on a sample that has not
                // loaded yet returns no stream, so the looped beat starts after 500 ms. The rate
                // uses bpm × 0.012, giving 1.44 when no rate of at least 100 is saved.
                new Handler().postDelayed(
                        () -> beatStreamId = soundPool.play(
                                beatSoundId, 1, 1, 1, -1, 720 / (
                                        ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT_NUM") >= 100
                                                ? (60000f / ProjectContext.prefsHelper.getInt("SAVE_RUN_SETTING_BEAT_NUM"))
                                                : 500f)), 500);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the AMap client if it still exists.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }

        // The pool exists only when the beat was enabled in initData.
        if (beatEnabled) {
            if (soundPool != null) {
                soundPool.pause(beatSoundId);
                soundPool.release();
            }
        }

        // Nulling the player makes any later playAudioAsset call return early.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_runing;
    }

    /**
     * Back is consumed with no action, so the back key cannot leave the session.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Hides only fragments the manager already knows by tag. A fragment added in the still-open
     * transaction is not found yet, so the caller's show decides its visibility. Does nothing
     * before any transaction has been begun.
     */
    protected void hideFragments() {
        if (transaction != null) {
            if (fm.findFragmentByTag(RuningFragment.TAG) != null && runingFragment != null) {
                transaction.hide(runingFragment);
            }

            if (fm.findFragmentByTag(RunMapFragment.CLASS_NAME) != null && runMapFragment != null) {
                transaction.hide(runMapFragment);
            }
        }
    }

    /**
     * 获取定位信息
     */
    public void startLocating() {
        // Creates a new client on each call; pauseLocating stops it, resumeLocating restarts it,
        // and it is destroyed on finish or in onDestroy.
        locationClient = new AMapLocationClient(this);
        // 设置定位回调监听
        locationClient.setLocationListener(locationListener);
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位场景为运动
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        // 设置定位模式为 高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a fix every 2000 ms.
        locationOption.setInterval(2000);
        locationOption.setNeedAddress(true);
        // 设置网络请求超时时间
        locationOption.setHttpTimeOut(20000);
        if (null != locationClient) {
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * 暂停定位
     */
    public void pauseLocating() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        // The prompt and beat pause follow even when no client exists.
        onPauseStateChanged(true);
    }

    /**
     * 继续定位
     */
    public void resumeLocating() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
        onPauseStateChanged(false);
    }

    public void showRunMapFragment() {

        transaction = fm.beginTransaction();

        if (runMapFragment == null) {
            runMapFragment = new RunMapFragment();
            runMapFragment.setArguments(bundle);
            transaction.add(R.id.contentView, runMapFragment, RunMapFragment.CLASS_NAME);
        }
        hideFragments();
        transaction.show(runMapFragment);
        transaction.commit();
    }

    /**
     * 暂停或恢复跑步
     */
    public void onPauseStateChanged(boolean isPause) {
        if (isPause) {//暂停
            // A prompt plays only when broadcasting is on and the previous clip is marked
            // finished. reset returns the player to its idle state, where a new data source can be
            // set.
            if (broadcastEnabled && playerReady) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                playAudioAsset(AUDIO_SPORT_PAUSE);
            }

            if (beatEnabled) {
                // Pausing keeps the stream, so resume continues the same loop.
                soundPool.pause(beatStreamId);
            }
        } else {//继续
            if (broadcastEnabled && playerReady) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                playAudioAsset(AUDIO_SPORT_RESUME);
            }
            if (beatEnabled) {
                soundPool.resume(beatStreamId);
            }
        }
    }

    /**
     * 运动数据更新
     */
    public void onRecordUpdated(RunData record, boolean end) {
        // On finish, the location client is destroyed, the map fragment receives the final record
        // and is brought to the front, and the end prompt plays.
        if (end) {
            if (null != locationClient) {
                locationClient.onDestroy();
            }
            runMapFragment.showFinishedRun(record);
            showRunMapFragment();

            if (broadcastEnabled && playerReady) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                playAudioAsset(AUDIO_SPORT_END);
            }
        } else {
            // During the run the map fragment shows live stats; the prompts below fire only with
            // broadcasting on and the player ready.
            runMapFragment.showRunStats(record);
            if (broadcastEnabled && playerReady) {
                if (mediaPlayer != null) {
                    // Distance marks are in metres per run type: 2, 5 and 10 km for types 0 and 1,
                    // plus 20 km for type 2, and type 0 needs strictly more than 5000 and 10000.
                    // The else-if chain plays at most one mark per update, lowest first. For
                    // example, an update at 5200 m with no marks made yet plays the 2 km clip, and
                    // the 5 km clip waits for a later update.
                    if (runType == 0) {
                        if (mediaPlayer != null) {
                            if (record.getDistance() >= 2000.0F && !distance2Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_RUN_2);
                                distance2Announced = true;
                            } else if (record.getDistance() > 5000.0F && !distance5Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_RUN_5);
                                distance5Announced = true;
                            } else if (record.getDistance() > 10000.0F && !distance10Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_RUN_10);
                                distance10Announced = true;
                            }
                        }
                    } else if (runType == 1) {
                        if (mediaPlayer != null) {
                            if (record.getDistance() >= 2000.0F && !distance2Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_STEP_2);
                                distance2Announced = true;
                            } else if (record.getDistance() >= 5000.0F && !distance5Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_STEP_5);
                                distance5Announced = true;
                            } else if (record.getDistance() >= 10000.0F && !distance10Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_STEP_10);
                                distance10Announced = true;
                            }
                        }
                    } else if (runType == 2) {
                        if (mediaPlayer != null) {
                            if (record.getDistance() >= 2000.0F && !distance2Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_BIKE_2);
                                distance2Announced = true;
                            } else if (record.getDistance() >= 5000.0F && !distance5Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_BIKE_5);
                                distance5Announced = true;
                            } else if (record.getDistance() >= 10000.0F && !distance10Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_BIKE_10);
                                distance10Announced = true;
                            } else if (record.getDistance() >= 20000.0F && !distance20Announced) {
                                mediaPlayer.reset();
                                playAudioAsset(AUDIO_BIKE_20);
                                distance20Announced = true;
                            }
                        }
                    }

                    // Time marks compare getTime() divided by 60 with 5, 15, 30 and 60 minutes;
                    // for example, 900 gives 15. As with distance, at most one plays per update
                    // and each plays only once.
                    if (mediaPlayer != null) {
                        if (record.getTime() / 60 >= 5 && !time5Announced) {
                            mediaPlayer.reset();
                            playAudioAsset(AUDIO_TIME_5);
                            time5Announced = true;
                        } else if (record.getTime() / 60 >= 15 && !time15Announced) {
                            mediaPlayer.reset();
                            playAudioAsset(AUDIO_TIME_15);
                            time15Announced = true;
                        } else if (record.getTime() / 60 >= 30 && !time30Announced) {
                            mediaPlayer.reset();
                            playAudioAsset(AUDIO_TIME_30);
                            time30Announced = true;
                        } else if (record.getTime() / 60 >= 60 && !time60Announced) {
                            mediaPlayer.reset();
                            playAudioAsset(AUDIO_TIME_60);
                            time60Announced = true;
                        }
                    }

                }
            }
        }
    }

    /**
     * Synchronized, so concurrent calls run one after another on the shared player.
     */
    public synchronized void playAudioAsset(String audioFileName) {
        if (mediaPlayer == null) {
            return;
        }

        try {
            AssetManager am = BaseContext.instance.getAssets();
            AssetFileDescriptor afd;
            afd = am.openFd(audioFileName);
            // An asset is stored inside the APK, so the player reads only the descriptor's offset
            // and length.
            mediaPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            // prepare blocks until the clip can start. Callers must have reset the player first,
            // because a data source can be set only in the idle state.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playerReady = false;
        } catch (IOException ex) {
            // Only IOException is caught: a missing asset logs a trace and no clip plays.
            ex.printStackTrace();
        }
    }

    /**
     * 开启定位监听
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Fixes with a non-zero error code are ignored. Every other fix updates the map, but
            // only GPS and LOCATION_TYPE_SAME_REQ fixes reach the distance logic.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                runMapFragment.handleLocation(aMapLocation);
                if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS
                        || aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_SAME_REQ) {
                    locationCount++;
                    // The first two counted fixes are discarded. The third is passed with a null
                    // lastLocation, and each later one with the fix before it.
                    if (locationCount >= 3) {
                        runingFragment.updateLocation(lastLocation, aMapLocation);
                        runMapFragment.handleGpsLocation(lastLocation, aMapLocation);
                        lastLocation = aMapLocation;
                        // The weak-signal prompt plays only on the change into a weak state,
                        // meaning BAD or any status other than GOOD. If it is skipped because
                        // broadcasting is off or the player is busy, gpsWeak is still set, and the
                        // prompt is not retried until a GOOD fix clears the flag.
                        if (aMapLocation.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_BAD) {
                            if (!gpsWeak) {
                                if (broadcastEnabled && playerReady) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.reset();
                                    }
                                    playAudioAsset("gps_hind.mp3");
                                }
                            }
                            gpsWeak = true;
                        } else if (aMapLocation.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_GOOD) {
                            Log.i("Debug-I", "GPS信号强");
                            gpsWeak = false;
                            // Only the GOOD branch changes the GPS icon.
                            viewUtils.setImageResource(R.id.gpsIv, R.drawable.icon_run_gps_3);
                        } else {
                            if (!gpsWeak) {
                                if (broadcastEnabled && playerReady) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.reset();
                                    }
                                    playAudioAsset("gps_hind.mp3");
                                }
                            }
                            gpsWeak = true;
                        }
                    }
                }
            }
        }
    };
}
