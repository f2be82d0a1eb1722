/*
 * Plays one audio lesson from a list passed in the intent and lets the user step to neighbouring
 * lessons. initData reads the list, index and purchase flag, requests a list of more courses and
 * calls showDetail. showDetail fills the text, decides whether previous and next can be used, and
 * reports a view. The play button creates a MediaPlayer for the current lesson on the first click,
 * using the full track when purchased and the trial track otherwise, and later clicks pause and
 * resume it. A ProgressThread started on preparation moves the seek bar. Switching lessons,
 * closing, a close message or destruction releases the player.
 */
package com.alnolin.live.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.NoScrollListView;
import com.alnolin.live.R;
import com.alnolin.live.adapter.MoreCourseAdapter;
import com.alnolin.live.widget.LineWaveVoiceView;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class VoiceDetailActivity extends BaseActivity {

    /**
     * Each lesson field is read through voiceList.get(position), so position must stay within the
     * list; the previous and next buttons are disabled at the ends.
     */
    private ArrayList<HashMap<String, Object>> voiceList;
    private int position;
    private LineWaveVoiceView waveView;
    /**
     * Reflects the icon state; it flips on each accepted play click and is reset to false when the
     * lesson changes.
     */
    private boolean playing;
    private SeekBar seekBar;
    /**
     * Stays true until the first accepted play click for the current lesson; switching lessons
     * sets it back, so the next click builds a new player.
     */
    private boolean firstPlay = true;
    /**
     * Volatile because ProgressThread reads it from its own thread to decide when to stop, so a
     * switch that replaces or nulls it becomes visible to that loop.
     */
    private volatile MediaPlayer mediaPlayer;
    /**
     * False from creation until onPrepared fires; play clicks in between return early.
     */
    private boolean prepared;
    private NoScrollListView listView;
    private MoreCourseAdapter adapter;
    private ScrollView scrollView;
    /**
     * Chooses playback_url over pre_try and is required before previous or next can be enabled.
     */
    private boolean purchased;//是否已购买

    @Override
    protected void initView() {
        waveView = (LineWaveVoiceView) viewUtils.getView(R.id.lineWaveVoiceView);
        seekBar = (SeekBar) viewUtils.getView(R.id.seekbar);
        listView = (NoScrollListView) viewUtils.getView(R.id.listView);
        adapter = new MoreCourseAdapter(this);
        listView.setAdapter(adapter);
        scrollView = (ScrollView) viewUtils.getView(R.id.scrollView);
    }

    @Override
    protected void initData() {
        voiceList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("intent_bean");
        position = getIntent().getIntExtra("intent_int", 0);
        purchased = getIntent().getBooleanExtra("intent_boolean", false);
        //更多课程
        ApiClient.getInstance().getActivities("getActivitys", "3", result -> ApiClient.getInstance().checkResult(result, resultCode -> {
            // Runs for both outcomes: the dialog is dismissed, the adapter is refilled only on
            // success, and the scroll view returns to the top either way.
            DialogHelper.getInstance().dismissDialog();
            if (resultCode == ResultCode.SUCCESS) {
                adapter.clear();
                adapter.addAll(MapUtils.getList(result.getResultMap(), "activitys"));
            } else {
                ToastUtils.showError(resultCode);
            }
            scrollView.scrollTo(0, 0);
        }));
        showDetail();

        //设置进度条监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because the max is set to the track duration on
                // prepare; dragging before a player exists only moves the bar.
                int progress = seekBar.getProgress();
                if (mediaPlayer != null) {
                    //音频跳转到指定位置播放
                    mediaPlayer.seekTo(progress);
                }
            }
        });

    }


    /**
     * 更新界面
     */
    public void showDetail() {
        viewUtils.setText(R.id.titleTv, MapUtils.getString(voiceList.get(position), "title"));
        viewUtils.setText(R.id.sortTv, MapUtils.getString(voiceList.get(position), "course_sort"));
        viewUtils.setText(R.id.numTv, MapUtils.getString(voiceList.get(position), "view_count") + "人学习");
        // The div tags are removed only when both the opening and the closing tag appear; the rest
        // is rendered as HTML.
        if (!TextUtils.isEmpty(MapUtils.getString(voiceList.get(position), "description"))) {
            viewUtils.setVisible(R.id.detailLayout, true);
            String s = MapUtils.getString(voiceList.get(position), "description");
            if (s.contains("<div>") && s.contains("</div>")) {
                s = s.replace("<div>", "");
                s = s.replace("</div>", "");
            }
            viewUtils.setText(R.id.detailTv, Html.fromHtml(s));
        } else {
            viewUtils.setVisible(R.id.detailLayout, false);
        }
        // Inner positions check both neighbours; for example, with five lessons, positions 1–3
        // land here, 4 takes the next branch and 0 the last one.
        if (position > 0 && position < voiceList.size() - 1) {
            if (purchased) {
                // A neighbour is reachable only when its status is "5"; without a purchase both
                // buttons are disabled whatever the status.
                if ("5".equals(MapUtils.getString(voiceList.get(position - 1), "status"))) {
                    viewUtils.setClickable(R.id.lastTv, true);
                    viewUtils.setImageResource(R.id.lastTv, R.drawable.icon_voice_last_y);
                } else {
                    viewUtils.setClickable(R.id.lastTv, false);
                    viewUtils.setImageResource(R.id.lastTv, R.drawable.icon_voice_last_n);

                }
                if ("5".equals(MapUtils.getString(voiceList.get(position + 1), "status"))) {
                    viewUtils.setClickable(R.id.nextTv, true);
                    viewUtils.setImageResource(R.id.nextTv, R.drawable.icon_voice_next_y);
                } else {
                    viewUtils.setClickable(R.id.nextTv, false);
                    viewUtils.setImageResource(R.id.nextTv, R.drawable.icon_voice_next_n);

                }
            } else {
                viewUtils.setClickable(R.id.lastTv, false);
                viewUtils.setClickable(R.id.nextTv, false);
                viewUtils.setImageResource(R.id.nextTv, R.drawable.icon_voice_next_n);
                viewUtils.setImageResource(R.id.lastTv, R.drawable.icon_voice_last_n);

            }
        } else if (position >= voiceList.size() - 1) {
            // Reached at the last index, including a one-item list where 0 is also the last, so
            // only next is disabled and lastTv keeps its earlier state.
            viewUtils.setClickable(R.id.nextTv, false);
            viewUtils.setImageResource(R.id.nextTv, R.drawable.icon_voice_next_n);
        } else {
            // Reached only at index 0 of a list with two or more lessons; only previous is
            // disabled.
            viewUtils.setClickable(R.id.lastTv, false);
            viewUtils.setImageResource(R.id.lastTv, R.drawable.icon_voice_last_n);
        }
        // Every showDetail call, including each switch, reports a view of the shown lesson; the
        // result is ignored.
        ApiClient.getInstance().viewBroadcast("viewBroadcast", MapUtils.getString(voiceList.get(position), "broadcast_id"), result -> {
        });
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_voice_detail;
    }

    @Override
    public void onClick(View view) {
        // Releases the player and cancels a pending hide-loading task before finishing, so neither
        // outlives the screen.
        if (view.getId() == R.id.closeTv) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            handler.removeCallbacks(hideLoadingTask);
            finish();

        } else if (view.getId() == R.id.palyTv) {
            // A later click while the player is still preparing is ignored, so a second prepare
            // cannot start over the first.
            if (!firstPlay && mediaPlayer != null && !prepared) {
                return;
            }
            if (firstPlay && mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer.reset();
                mediaPlayer = null;
            }

            // The icon and wave animation flip before any player work, based on the state before
            // this click.
            if (playing) { //暂停
                viewUtils.setImageResource(R.id.palyTv, R.drawable.icon_voice_play);
                waveView.stopAnim();
            } else { //播放
                viewUtils.setImageResource(R.id.palyTv, R.drawable.icon_voice_stop);
                waveView.startAnim();
            }
            if (firstPlay || mediaPlayer == null) { // 首次播放
                mediaPlayer = new MediaPlayer();// 创建一个MediaPlayer
                prepared = false;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // A purchased lesson plays its full playback_url; otherwise only its pre_try
                    // trial clip is loaded.
                    if (purchased) //正常播放
                        mediaPlayer.setDataSource(VoiceDetailActivity.this, Uri.parse(ImageLoader.toFullUrl(MapUtils.getString(voiceList.get(position), "playback_url"))));
                    else   //试听
                        mediaPlayer.setDataSource(VoiceDetailActivity.this, Uri.parse(ImageLoader.toFullUrl(MapUtils.getString(voiceList.get(position), "pre_try"))));
                    // prepareAsync returns at once and playback starts in the prepared listener.
                    // If setDataSource throws, the error is only logged and prepared stays false,
                    // so later clicks return at the guard above.
                    mediaPlayer.prepareAsync();// 异步准备音频播放,当前无法获取帧和时间信息
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On prepare, the player starts, the seek bar max becomes the duration in
                // milliseconds, and a ProgressThread bound to this player begins.
                mediaPlayer.setOnPreparedListener(player -> {
                    prepared = true;
                    mediaPlayer.start();
                    viewUtils.setImageResource(R.id.palyTv, R.drawable.icon_voice_stop);
                    int duration = mediaPlayer.getDuration();
                    seekBar.setMax(duration);
                    new ProgressThread(player).start();
                });
            } else if (mediaPlayer.isPlaying()) { // 如果是播放状态就暂停
                mediaPlayer.pause();
                viewUtils.setImageResource(R.id.palyTv, R.drawable.icon_voice_play);
            } else {    //如果是暂停状态就播放
                mediaPlayer.start();
                viewUtils.setImageResource(R.id.palyTv, R.drawable.icon_voice_stop);
            }

            // Cleared after any accepted click, so the next click pauses or resumes the same
            // player instead of creating one.
            firstPlay = false;
            playing = !playing;
        } else if (view.getId() == R.id.lastTv) {
            // The loading view is shown and hidden 500 ms later. State is reset and position
            // decremented before showDetail so the new lesson is shown; releasing the old player
            // ends its ProgressThread loop.
            showLoding();
            seekBar.setProgress(0);
            handler.postDelayed(hideLoadingTask, 500);
            playing = false;
            firstPlay = true;
            position--;
            showDetail();
            //切换语音
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            viewUtils.setImageResource(R.id.palyTv, R.drawable.icon_voice_play);
            waveView.stopAnim();
        } else if (view.getId() == R.id.nextTv) {
            // Mirrors the previous-lesson branch with the index incremented; showDetail disabled
            // this button at the last index.
            showLoding();

            seekBar.setProgress(0);
            handler.postDelayed(hideLoadingTask, 500);
            playing = false;
            firstPlay = true;
            position++;
            showDetail();
            //切换语音
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            viewUtils.setImageResource(R.id.palyTv, R.drawable.icon_voice_play);
            waveView.stopAnim();
        } else if (view.getId() == com.alnolin.tlive.R.id.btn_share) {  //分享
            // Shares the lesson title and cover with a web link built from its broadcast_id and
            // the current user's id as the fuid parameter.
            ShareManager.getInstance().showSharePopup(this, false, "健身课堂",
                    MapUtils.getString(voiceList.get(position), "title"),
                    MapUtils.getString(voiceList.get(position), "cover_pic"),
                    "https://wx.fitness.example/#/activity/"
                            + MapUtils.getString(voiceList.get(position), "broadcast_id")
                            + "?fuid="
                            + LoginManager.getInstance().getPref("user_id"));
        }
    }


    /**
     * Created with the activity on its main thread. hideLoadingTask is posted 500 ms after a
     * switch and removed on every close path so it does not run after finish.
     */
    Handler handler = new Handler();
    Runnable hideLoadingTask = () -> closeLoding();

    /**
     * Moves the seek bar from a background thread for one player; a new thread is started on each
     * prepare.
     */
    class ProgressThread extends Thread {
        private final MediaPlayer player;

        /**
         * Keeps the player it was started for, so the loop can detect when mediaPlayer has been
         * replaced or cleared.
         */
        ProgressThread(MediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            super.run();
            // Polls without pausing and updates only while playing; the loop ends once progress
            // reaches max or the player it was started for is no longer current.
            while (player == mediaPlayer && seekBar.getProgress() < seekBar.getMax()) {
                try {
                    // Progress is read only while playing, so a paused track leaves the bar where
                    // it is.
                    if (player.isPlaying()) {
                        int currentPosition = player.getCurrentPosition();
                        //走进度条
                        seekBar.setProgress(currentPosition);
                    }
                } catch (IllegalStateException e) {
                    return; // released by a switch or close meanwhile
                }
            }
        }
    }

    /**
     * Releases without stop or reset, because only release matters once the screen is being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(hideLoadingTask);
        super.onDestroy();
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        super.onDateReceiver(result);
        // A result with task id "close_course_detail" closes this screen with the same teardown as
        // the close button.
        if ("close_course_detail".equals(result.getTaskId())) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            handler.removeCallbacks(hideLoadingTask);
            finish();
        }
    }
}
