/*
 * Plays a single video full screen over its cover image. Once the SurfaceView's surface exists, a
 * MediaPlayer is built, bound to it and prepared asynchronously from the intent_string URL.
 * onPrepared starts playback and hides the cover and play button, while onVideoSizeChanged resizes
 * the surface to fit the video. When playback completes, the cover returns and the play button
 * loads the video again. The player is stopped in onStop and released when the surface is
 * destroyed.
 */
package com.alnolin.cricle.activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.cricle.R;

import java.io.IOException;

public class VideoPlayActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

    MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private int viewWidth;
    private int viewHeight;
    private boolean hasError;
    private ImageView bgImage;
    private ImageView playImage;
    private String videoUrl;
    private String coverUrl;

    @Override
    protected int setContentById() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_video_play;
    }

    @Override
    protected void initData() {
        videoUrl = getIntent().getStringExtra("intent_string");
        // The extra keyed intent_int carries the cover image path. bgImage must already exist from
        // initView.
        coverUrl = getIntent().getStringExtra("intent_int");
        Glide
                .with(this)
                .load(ImageLoader.toFullUrl(coverUrl))
                .asBitmap()
                .into(bgImage);
    }

    @Override
    protected void initView() {
        // The loading indicator stays up until onPrepared closes it.
        showLoding();
        surfaceView = findViewById(R.id.video);
        surfaceView.getHolder().addCallback(this);
        bgImage = viewUtils.getView(R.id.bgIv);
        playImage = viewUtils.getView(R.id.playIv);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.playIv) {
            // reset() returns the player to its idle state, which setDataSource in playVideo
            // requires before the URL can be loaded again.
            mediaPlayer.reset();
            playVideo(videoUrl);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isFinishing())
            return;

        mediaPlayer.start();
        bgImage.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
        closeLoding();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity finishes before returning false, so any touch event that no child view
        // consumes closes the player.
        finish();
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (isFinishing())
            return;

        // Scales the video to fit the surface while keeping its aspect ratio, by dividing both
        // sides by the larger of the two ratios. Because surfaceCreated swaps viewWidth and
        // viewHeight in landscape, both branches end up comparing against the surface's real width
        // and height. Example in portrait, with a 1080x1920 surface and a 1920x1080 video: the
        // ratios are 1.78 and 0.56, so max is 1.78, giving 1080 wide and ceil(607.5) = 608 high.
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        float max;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式
            max = Math.max((float) videoWidth / (float) viewWidth,
                    (float) videoHeight / (float) viewHeight);
        } else {
            // 横屏模式
            max = Math.max(((float) videoWidth / (float) viewHeight),
                    (float) videoHeight / (float) viewWidth);
        }

        // 按比例缩放视频尺寸
        videoWidth = (int) Math.ceil((float) videoWidth / max);
        videoHeight = (int) Math.ceil((float) videoHeight / max);

        if (isFinishing())
            return;

        // 重设SurfaceView大小
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Returning false makes MediaPlayer call the completion listener after an error. hasError
        // tells that listener to skip restoring the cover and play button, and the flag is then
        // cleared there.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (isFinishing())
                return false;

            hasError = true;
            Log.i("Debug-I", "onError");
            return false;
        });
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setDisplay(holder);

        mediaPlayer.setOnCompletionListener(mp -> {
            if (isFinishing())
                return;

            if (!hasError) {
                bgImage.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
                mediaPlayer.seekTo(0);
            }

            hasError = false;
            Log.i("Debug-I", "setOnCompletionListener");
        });

        // Records the surface size for onVideoSizeChanged, swapping width and height in landscape.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式
            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();
        } else {
            // 横屏模式
            viewWidth = surfaceView.getHeight();
            viewHeight = surfaceView.getWidth();
        }
        playVideo(videoUrl);

    }

    private void playVideo(String videoUrl) {
        try {
            mediaPlayer.setDataSource(VideoPlayActivity.this, Uri.parse(videoUrl));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
