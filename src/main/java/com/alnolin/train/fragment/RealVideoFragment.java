/*
 * Plays a looping scenery video during a workout and shows the machine's live figures over it.
 * onAttach reads the host activity's class and picks one of three layouts (type 1, 2 or 3), which
 * initView then applies. The activity pushes readings in through updateStats, and the button
 * handlers call back into the FragmentNavigator to start or stop the run and to change speed or
 * incline. startPlay sets up and starts the TXVodPlayer and releasePlayer stops it; the playing
 * flag they share gates pause and resume. Casting to a TV goes through TvDeviceDialog and the
 * ControlManager singleton, whose integer state the ControlEvent handler writes and stopCast and
 * the dialog read.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBaseActivity;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.callback.FragmentNavigator;
import com.alnolin.train.tvdevice.TvDeviceDialog;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.AVTransportInfo;
import com.yanbo.lib_screen.event.ControlEvent;
import com.yanbo.lib_screen.event.DeviceEvent;
import com.yanbo.lib_screen.manager.ClingManager;
import com.yanbo.lib_screen.manager.ControlManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import app.util.CommonUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealVideoFragment extends BaseFragment implements View.OnClickListener, ITXVodPlayListener {
    public static final String TAG = RealVideoFragment.class.getName();
    private FragmentNavigator callback;
    /**
     * Set in onAttach; initView needs it to build the player and load the cover, so it relies on
     * attach running before view creation.
     */
    private RunBaseActivity activity;
    private HashMap<String, String> data;
    /**
     * Latest readings from updateStats; the end-of-run summary reads them when endTv is pressed.
     */
    private HashMap<String, Object> metrics;
    /**
     * Filled by startPlay and handed to the cast dialog, so it is still null if the user opens the
     * dialog before starting.
     */
    private String playUrl;
    protected TXCloudVideoView videoView;
    private TXVodPlayer player;
    private TXVodPlayConfig playConfig= new TXVodPlayConfig();
    /**
     * True only after startPlay got a zero result; releasePlayer clears it, and pause and resume
     * are skipped while it is false.
     */
    private boolean playing = false;

    /**
     * 1 is the default layout, 2 is chosen for RunBikeActivity and 3 for either rowing activity;
     * updateStats also branches on 3.
     */
    private int type = 1;
    private LinearLayout toTvLayout;
    private TvDeviceDialog castDialog;
    /**
     * Set in onResume and never cleared here; updateStats ignores readings that arrive before the
     * first resume.
     */
    private boolean resumed = false;

    public void setCallback(FragmentNavigator callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        // Starts the screen-cast service, then shows only the start layout, with the end summary
        // and running panel hidden.
        ClingManager.getInstance().startClingService();
        viewHelper.setVisible(R.id.startLayout, true);
        viewHelper.setVisible(R.id.endView, false);
        viewHelper.setVisible(R.id.runingLayout, false);
    }

    @Override
    protected void initView() {
        // The argument map supplies "title", "cover_pic" and "video_link", all read through
        // MapUtils.
        data = (HashMap<String, String>) getArguments().getSerializable("data");
        videoView = (TXCloudVideoView) viewHelper.findView(R.id.video_view);
        videoView.setLogMargin(0,0,0,0);
        player = new TXVodPlayer(activity);
        toTvLayout = (LinearLayout) viewHelper.findView(R.id.ll_to_tv);
        toTvLayout.setVisibility(View.VISIBLE);
        toTvLayout.setOnClickListener(this);
        viewHelper.setOnClickListener(R.id.startTv, this);
        viewHelper.setOnClickListener(R.id.last2Iv, this);
        viewHelper.setOnClickListener(R.id.resumeTv, this);
        viewHelper.setOnClickListener(R.id.endTv, this);
        viewHelper.setOnClickListener(R.id.speedAdd, this);
        viewHelper.setOnClickListener(R.id.speedDel, this);
        viewHelper.setOnClickListener(R.id.inclineAdd, this);
        viewHelper.setOnClickListener(R.id.inclineDel, this);
        viewHelper.setOnClickListener(R.id.pauseTv, this);
        viewHelper.setOnClickListener(R.id.continueTv, this);

        // Type 1 keeps the speed and incline +/- buttons visible; types 2 and 3 hide them and
        // relabel the second gauge as resistance or distance.
        if(type == 1){
            viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_run_start);
            viewHelper.setVisible(R.id.speedDel, true);
            viewHelper.setVisible(R.id.speedAdd, true);
            viewHelper.setVisible(R.id.inclineDel, true);
            viewHelper.setVisible(R.id.inclineAdd, true);
            viewHelper.setText(R.id.typeTv, "实景模式—" + MapUtils.getString(data, "title"));
            viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_speed_annulus_min);
            viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_incline_annulus_min);
            viewHelper.setText(R.id.inclineNameTv, "坡度");
            viewHelper.setText(R.id.speedNameTv, "速度");
        }else if(type == 2){
            viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_bike_run_start);
            viewHelper.setVisible(R.id.speedDel, false);
            viewHelper.setVisible(R.id.speedAdd, false);
            viewHelper.setVisible(R.id.inclineDel, false);
            viewHelper.setVisible(R.id.inclineAdd, false);
            viewHelper.setText(R.id.typeTv, "实景模式—" + MapUtils.getString(data, "title"));
            viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_bike_speed_annulus);
            viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_bike_incline_annulus);
            viewHelper.setText(R.id.inclineNameTv, "阻力(%)");
            viewHelper.setText(R.id.speedNameTv, "速度(km/h)");
        }else{
            viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_row_start);
            viewHelper.setVisible(R.id.speedDel, false);
            viewHelper.setVisible(R.id.speedAdd, false);
            viewHelper.setVisible(R.id.inclineDel, false);
            viewHelper.setVisible(R.id.inclineAdd, false);
            viewHelper.setText(R.id.typeTv, "实景模式—" + MapUtils.getString(data, "title"));
            viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_bike_speed_annulus);
            viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_bike_incline_annulus);
            viewHelper.setText(R.id.inclineNameTv, "距离(km)");
            viewHelper.setText(R.id.speedNameTv, "速度(km/h)");
        }
        viewHelper.setVisible(R.id.oneTitle1Tv,false);
        // The cover image covers the video until startTv hides it; endTv shows it again.
        ImageLoader.loadLiveBackground(activity, MapUtils.getString(data, "cover_pic"), (ImageView) viewHelper.findView(R.id.iv_video_prepare));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_real_video_play;
    }

    protected void startPlay() {
        // The cache lives under external storage in "realcache" and holds at most three items; the
        // same config object is reapplied each time playback restarts.
        playConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/realcache");
        playConfig.setMaxCacheItems(3);
        player.setPlayerView(videoView);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        player.setVodListener(this);
        player.setConfig(playConfig);
        // With auto-play on, startPlay begins playback as soon as the source loads, with no
        // separate resume call.
        player.setAutoPlay(true);
        playUrl = MapUtils.getString(data, "video_link");
        // A result of 0 means the player accepted the URL; any other value leads to the release
        // branch.
        int result = player.startPlay(MapUtils.getString(data, "video_link"));
        Log.i("Debug-I", "mPlayUrl: " + MapUtils.getString(data, "video_link"));
        Log.i("Debug-I", "result: " + result);
        if (result != 0) {
            Intent data = new Intent();
            // -1 is logged as a non-Tencent-Cloud link; any other non-zero result is logged as the
            // video having ended.
            if (-1 == result) {
                Log.d(TAG,"非腾讯云链接，若要放开限制请联系腾讯云商务团队");
                data.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
            }else {
                Log.d(TAG,"视频已结束");
                data.putExtra("activity_result", "非腾讯云链接，若要放开限制请联系腾讯云商务团队");
            }
            // Releasing on failure clears playing, so pause and resume then do nothing.
            releasePlayer(true);
        }else {
            playing = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (RunBaseActivity) context;
        Log.e("Debug-E", TAG + "----onAttach");
        // Matching uses exact class equality, so a subclass of these activities falls through to
        // type 1.
        if(activity.getClass().equals(RunBikeActivity.class)){
            Log.e("Debug-E", "getClass " + " true: " + activity.getClass());
            type = 2;
        }else if(activity.getClass().equals(RowingActivity.class) || activity.getClass().equals(RowingActivity2.class)){
            Log.e("Debug-E", "getClass " + " false: " + activity.getClass());
            type = 3;
        }else{
            type = 1;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.startTv) {
            // Playback starts before the navigator switches the run on; the start button is then
            // disabled so a second tap cannot restart it.
            startPlay();
            callback.switchRun(true);
            viewHelper.setEnabled(R.id.startTv, true);
            viewHelper.setVisible(R.id.startLayout, false);
            viewHelper.setVisible(R.id.endView, false);
            viewHelper.setVisible(R.id.runingLayout, true);
            viewHelper.setVisible(R.id.iv_video_prepare, false);
            viewHelper.setEnabled(R.id.startTv, false);

        } else if (i == R.id.last2Iv) {
            if (callback != null) {
                callback.switchFragment(TAG, RealVideoCheckFragment.TAG, null);
            }

        } else if (i == R.id.resumeTv) {
            if (callback != null) {
                callback.switchFragment(TAG, RealVideoCheckFragment.TAG, null);
            }

        } else if (i == R.id.endTv) {
            viewHelper.setVisible(R.id.startLayout, false);
            viewHelper.setVisible(R.id.runingLayout, false);
            viewHelper.setVisible(R.id.endView, true);
            viewHelper.setVisible(R.id.iv_video_prepare, true);
            // Pace needs both totalTime and distance. For example, distance 2000 and totalTime 600
            // give 3.333 per second; 3600/3.333/3.6 gives 300, which is passed to formatPace. A
            // totalTime of "0" makes the rate infinite or NaN, and the int cast then gives 0.
            if(!TextUtils.isEmpty(MapUtils.getString(metrics, "totalTime"))&& !TextUtils.isEmpty(MapUtils.getString(metrics, "distance")) ){
                float leijiDistance = NumberUtils.parseFloat(MapUtils.getString(metrics, "distance")) / NumberUtils.parseInt(MapUtils.getString(metrics, "totalTime"));
                int useTime =(int) (3600/leijiDistance/3.6f);
                viewHelper.setText(R.id.peisuEndTv, CommonUtils.formatPace(useTime));
            }else {
                viewHelper.setText(R.id.peisuEndTv,"00\'00\"");
            }
            if(!TextUtils.isEmpty(MapUtils.getString(metrics, "distance"))){
                viewHelper.setText(R.id.distanceEndTv, "" + NumberUtils.formatTwoDecimals(NumberUtils.parseFloat(MapUtils.getString(metrics, "distance")) / 1000));
            }
            if(!TextUtils.isEmpty(MapUtils.getString(metrics, "totalTime"))){
                viewHelper.setText(R.id.timeEndTv, CommonUtils.formatDuration(NumberUtils.parseInt(MapUtils.getString(metrics, "totalTime"))));
            }
            if(!TextUtils.isEmpty(MapUtils.getString(metrics, "kcal"))){
                viewHelper.setText(R.id.kalorieEndTv, MapUtils.getString(metrics, "kcal"));
            }
            // The run is switched off first, then the local player is stopped and any active cast
            // is ended.
            callback.switchRun(false);
            releasePlayer(true);
            stopCast();
        } else if (i == R.id.pauseTv) {
            if (playing) {
                // Only pauses the player; no views are toggled here.
                player.pause();
            }

        } else if (i == R.id.continueTv) {
            if (playing) {
                // After resuming, the pause button comes back and the end and continue buttons are
                // hidden.
                player.resume();
            }
            viewHelper.setVisible(R.id.pauseTv, true);
            viewHelper.setVisible(R.id.endTv, false);
            viewHelper.setVisible(R.id.continueTv, false);
        } else if (i == R.id.speedAdd) {
            callback.changeSpeed(true);
        } else if (i == R.id.speedDel) {
            callback.changeSpeed(false);
        } else if (i == R.id.inclineAdd) {
            callback.changeIncline(true);
        } else if (i == R.id.inclineDel) {
            callback.changeIncline(false);
        } else if (i == R.id.ll_to_tv) {
            // The dialog is created once and reused; each open gives it the current URL and cast
            // state.
            if (castDialog == null) {
                castDialog = new TvDeviceDialog(activity);
            }
            castDialog.setDeviceUrl(playUrl);
            castDialog.updatePlayState(ControlManager.getInstance().getState());
            castDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer checks for null, so nulling the player afterwards keeps any later call
        // harmless.
        releasePlayer(true);
        player = null;
    }

    /**
     * Each device-discovery event refreshes the device list, but only if the cast dialog has
     * already been opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(DeviceEvent event) {
        Log.e("Debug-E", String.format("onEventBus:", "查询到设备，刷新"));
        if (castDialog != null) {
            castDialog.refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle bundle) {
        switch (event) {
            case TXLiveConstants.PLAY_EVT_PLAY_PROGRESS:
                int progress = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
                int duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION);
                long now = System.currentTimeMillis();
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                // 播放结束后重新播放
                startPlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle bundle) {

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The check avoids registering twice when the fragment resumes again; onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends a cast that is still playing, in addition to dropping event
        // subscriptions.
        stopCast();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The listener is detached before stopping, so later play events, including the end event that
     * would restart playback, no longer reach this fragment.
     */
    protected void releasePlayer(boolean isComplete) {
        if (player != null) {
            player.setVodListener(null);
            player.stopPlay(isComplete);
            playing = false;
        }
    }

    /**
     * 停止投屏
     */
    private void stopCast() {
        // 3: 投屏播放中
        if (ControlManager.getInstance().getState() == 3) {
            // The cast callback is detached before the stop request is sent.
            ControlManager.getInstance().unInitScreenCastCallback();
            ControlManager.getInstance().stopCast(new ControlCallback() {
                @Override
                public void onError(int code, String errorMsg) {
                    ToastUtils.show(ProjectContext.appContext, String.format("Stop cast failed %s", errorMsg));
                }

                @Override
                public void onSuccess() {
                    // A successful stop sets state 1, the same value the ControlEvent handler uses
                    // for STOPPED.
                    ControlManager.getInstance().setState(1);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ControlEvent event) {
        AVTransportInfo avtInfo = event.getAvtInfo();
        if (avtInfo != null) {
            Log.e("Debug-E", String.format("onEventBus:", "" + avtInfo.getState()));
            //视频状态更新
            if (!TextUtils.isEmpty(avtInfo.getState())) {
                // Maps transport states to integers: TRANSITIONING to 0, PLAYING to 3,
                // PAUSED_PLAYBACK to 2, and STOPPED or any other non-empty state to 1. An empty
                // state leaves it unchanged.
                if (avtInfo.getState().equals(AVTransportInfo.TRANSITIONING)) {
                    ControlManager.getInstance().setState(0);
                } else if (avtInfo.getState().equals(AVTransportInfo.PLAYING)) {
                    ControlManager.getInstance().setState(3);
                } else if (avtInfo.getState().equals(AVTransportInfo.PAUSED_PLAYBACK)) {
                    ControlManager.getInstance().setState(2);
                } else if (avtInfo.getState().equals(AVTransportInfo.STOPPED)) {
                    ControlManager.getInstance().setState(1);
                } else {
                    ControlManager.getInstance().setState(1);
                }
            }
        }
    }

    public void updateStats(HashMap<String, Object> values){
        if (!resumed) {
            return;
        }
        metrics = values;
        // The speed value is ten times km/h. For example, "100" gives 10.0 km/h, and 3600/10 gives
        // 360 seconds per km for formatPace. A missing or zero speed shows a zero pace.
        if(!TextUtils.isEmpty(MapUtils.getString(values, "speed")) && NumberUtils.parseInt(MapUtils.getString(values, "speed"))>0){
            float peisu = NumberUtils.parseFloat(MapUtils.getString(values, "speed")) / 10;
            viewHelper.setText(R.id.minkmTv, "" + CommonUtils.formatPace((int) (3600/peisu)));
        }else{
            viewHelper.setText(R.id.minkmTv, "00\'00\'\'");
        }

        if(!TextUtils.isEmpty(MapUtils.getString(values, "distance"))){
            // The same distance figure, divided by 1000 and given two decimals, fills both the
            // main and the map distance fields.
            viewHelper.setText(R.id.distanceTv, "" + NumberUtils.formatTwoDecimals(NumberUtils.parseFloat(MapUtils.getString(values, "distance")) / 1000));
            viewHelper.setText(R.id.mapRuningDistanceTv, "" + NumberUtils.formatTwoDecimals(NumberUtils.parseFloat(MapUtils.getString(values, "distance")) / 1000));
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
        // In rowing mode the second gauge shows distance in km in place of incline.
        if(type == 3){
            if(!TextUtils.isEmpty(MapUtils.getString(values, "distance"))){
                viewHelper.setText(R.id.inclineTv, "" + NumberUtils.formatTwoDecimals(NumberUtils.parseFloat(MapUtils.getString(values, "distance")) / 1000));
            }
        }else {
            if(!TextUtils.isEmpty(MapUtils.getString(values, "incline"))){
                viewHelper.setText(R.id.inclineTv, "" + NumberUtils.parseFloat(MapUtils.getString(values, "incline"))/1);
            }
        }
    }
}
