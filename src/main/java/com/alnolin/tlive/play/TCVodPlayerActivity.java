/*
 * Plays a recorded video from the "play_url" extra in a TXVodPlayer drawn into the layout's video
 * view, with a play/pause button, a seek bar and a played/total time label. The intent extras are
 * read in onCreate, the player is built and started in initData, and its progress and end events
 * then drive the seek bar, the time text and the button image. The flags playing, ended and
 * tracking are shared between player events, button clicks, seek bar touches and the pause/resume
 * lifecycle. onDestroy detaches the listener and stops the player.
 */
package com.alnolin.tlive.play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.tlive.R;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Locale;

/**
 * Plays a replay or a recorded video ("play_url") with play/pause, a seek bar and the played and
 * total time. The cover shows until the video starts. With "intent_boolean" (a plain video of a
 * post) the anchor bar and sharing are left out.
 */
public class TCVodPlayerActivity extends BaseActivity implements ITXVodPlayListener {
    /**
     * Created in initData and null until then, which is why the seek listener and lifecycle
     * methods check it.
     */
    private TXVodPlayer mTXVodPlayer;
    private TXCloudVideoView mTXCloudVideoView;
    private SeekBar mSeekBar;
    private String mPlayUrl;
    private String mCoverPic;
    private String mTitle;
    private String mStreamId;
    /**
     * True hides the anchor bar and the share button, and skips loading the anchor's avatar, name
     * and view count.
     */
    private boolean plainVideo;
    private boolean isLandscape;
    /**
     * True once playback has started and the user has not paused it; onPause leaves it unchanged,
     * so onResume restarts only a video that was playing.
     */
    private boolean playing;
    /**
     * Set when the player reports the end, so the next tap on the play button calls startPlay from
     * the beginning instead of resume.
     */
    private boolean ended;
    /**
     * True while the user drags the thumb, so incoming progress events do not move it under their
     * finger.
     */
    private boolean tracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mPlayUrl = intent.getStringExtra("play_url");
        mCoverPic = intent.getStringExtra("cover_pic");
        mTitle = intent.getStringExtra("room_title");
        mStreamId = intent.getStringExtra("file_id");
        plainVideo = intent.getBooleanExtra("intent_boolean", false);
        isLandscape = intent.getBooleanExtra("play_type", false);
        // Full screen, and the screen stays on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_vod_play;
    }

    @Override
    protected void initView() {
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        ImageLoader.loadLiveBackground(this, mCoverPic, (ImageView) viewUtils.getView(R.id.iv_cover));
        viewUtils.setVisible(R.id.anchorLayout, !plainVideo);
        viewUtils.setVisible(R.id.btn_share, !plainVideo);
        if (!plainVideo) {
            ImageLoader.loadHeadImage(this, getIntent().getStringExtra("pusher_avatar"), (ImageView) viewUtils.getView(R.id.iv_head));
            viewUtils.setText(R.id.tv_anchor_name, getIntent().getStringExtra("pusher_name"));
            viewUtils.setText(R.id.tv_member_counts, getIntent().getStringExtra("member_count") + "人看过");
        }
        mSeekBar = (SeekBar) viewUtils.getView(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here; progress events call showTime themselves, so
                // this avoids doing it twice.
                if (fromUser) {
                    showTime(progress, seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens once, on release, using the bar's progress; the bar's max and
                // progress come from the player's progress events, so the units match what seek
                // expects.
                tracking = false;
                if (mTXVodPlayer != null) {
                    mTXVodPlayer.seek(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    protected void initData() {
        mTXVodPlayer = new TXVodPlayer(this);
        mTXVodPlayer.setPlayerView(mTXCloudVideoView);
        mTXVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mTXVodPlayer.setVodListener(this);
        // Listener and view are set before starting, so the first events already reach
        // onPlayEvent.
        startPlay();
    }

    private void startPlay() {
        ended = false;
        // An empty URL or a non-zero return from startPlay shows a toast and leaves playing false,
        // so the button keeps its current image.
        if (TextUtils.isEmpty(mPlayUrl) || mTXVodPlayer.startPlay(ImageLoader.toFullUrl(mPlayUrl)) != 0) {
            Toast.makeText(this, "视频地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        playing = true;
        viewUtils.setImageResource(R.id.btn_play, R.drawable.play_pause);
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            // The cover picture stays until the first frame plays.
            viewUtils.setVisible(R.id.iv_cover, false);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            if (!tracking) {
                // The max is reset on every progress event because the duration is only known from
                // these events.
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(progress);
                showTime(progress, duration);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            playing = false;
            ended = true;
            // Moves the thumb to the end, since the last progress event may stop short of the full
            // length.
            mSeekBar.setProgress(mSeekBar.getMax());
            viewUtils.setImageResource(R.id.btn_play, R.drawable.play_start);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    /**
     * Formats seconds as mm:ss/mm:ss, e.g. progress 125 and duration 3600 give "02:05/60:00";
     * minutes are not wrapped into hours. The fixed locale keeps the digits ASCII.
     */
    private void showTime(int progress, int duration) {
        viewUtils.setText(R.id.progress_time, String.format(Locale.CHINA, "%02d:%02d/%02d:%02d",
                progress / 60, progress % 60, duration / 60, duration % 60));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_play) {
            // After the end, a tap replays from the start; otherwise the button toggles between
            // pause and resume.
            if (ended) {
                startPlay();
            } else if (playing) {
                mTXVodPlayer.pause();
                playing = false;
                viewUtils.setImageResource(R.id.btn_play, R.drawable.play_start);
            } else {
                mTXVodPlayer.resume();
                playing = true;
                viewUtils.setImageResource(R.id.btn_play, R.drawable.play_pause);
            }
        } else if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_share) {
            // Opens the share popup with the room title and cover; the link is built from the
            // "file_id" extra and the logged-in user's "user_id" preference.
            ShareManager.getInstance().showSharePopup(this, false, "活力健身", mTitle, mCoverPic,
                    "https://share.example/#/live/" + mStreamId + "?fuid=" + LoginManager.getInstance().getPref("user_id"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A video the user paused stays paused when the screen returns.
        if (mTXVodPlayer != null && playing) {
            mTXVodPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTXVodPlayer != null) {
            // Pauses even if already paused; playing is kept so onResume knows whether to resume.
            mTXVodPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTXVodPlayer != null) {
            // The listener is cleared first so no more events reach this activity while it is
            // being destroyed.
            mTXVodPlayer.setVodListener(null);
            mTXVodPlayer.stopPlay(true);
        }
        super.onDestroy();
    }
}
