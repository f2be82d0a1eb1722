/*
 * Full-screen looping player for the video whose URI arrives as the "path" intent extra. The
 * surface lifecycle drives the MediaPlayer: surfaceCreated builds it and prepares it
 * asynchronously, onPrepared starts playback and the progress thread, and surfaceDestroyed stops
 * and releases it. The progress thread shares the playing flag, the position counter and duration
 * with the callbacks, and goes through progressHandler to update the time text. Any touch closes
 * the screen, and the download icon posts an ApiResult to BaseContext.
 */
package com.jw.im.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.CommonUtils;

import com.alnolin.commonbase.app.BaseContext;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.model.ApiResult;

import java.io.IOException;

public class VideoActivity extends Activity implements
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private SurfaceView surfaceView;
    MediaPlayer mediaPlayer;
    private TextView videoTimeView;
    private TextView playTimeView;
    private SeekBar seekBar;
    /**
     * Surface size taken in surfaceCreated and swapped in landscape, so these hold the
     * portrait-axis sizes used by onVideoSizeChanged.
     */
    private int viewWidth;
    private int viewHeight;

    private boolean playing;

    /**
     * Seconds counted by the progress thread, not read from the player; duration is in
     * milliseconds.
     */
    private int position;
    private int duration;
    /**
     * Set when the thread first runs, so onPrepared can tell a first start from a restart.
     */
    private boolean progressStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        this.surfaceView = (SurfaceView) findViewById(R.id.video);
        this.seekBar = findViewById(R.id.seekBar);
        this.videoTimeView = findViewById(R.id.videoTime);
        this.playTimeView = findViewById(R.id.playTime);
        this.surfaceView.getHolder().addCallback(this);

        findViewById(R.id.downIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts an ApiResult tagged with this task id to BaseContext.instance; this
                // activity does not handle the result itself.
                ApiResult apiResult=new ApiResult();
                apiResult.setTaskId("updata_down_video");
                BaseContext.instance.post(apiResult );
            }
        });
    }

    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        playing = true;
        this.duration = mediaPlayer.getDuration();
        Log.i("Debug-I", "max " + duration);
        // Whole seconds, rounded to nearest: a duration of 61,600 ms gives (61600 + 500) / 1000 =
        // 62.
        this.seekBar.setMax((duration + 500) / 1000);
        this.videoTimeView.setText(CommonUtils.formatShortDuration((duration + 500) / 1000));
        // A Thread can be started only once, so a thread that has ended is wrapped as the Runnable
        // of a new Thread; a thread still alive is left running.
        if (!progressStarted) {
            progressThread.start();
        } else if (!progressThread.isAlive()) {
            progressThread = new Thread(progressThread);
            progressThread.start();
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    /**
     * Nulling the player tells onStop and later callbacks it is gone; clearing playing ends the
     * progress loop.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            playing = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop only stops playback; release waits for surfaceDestroyed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            playing = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return false;
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // wRatio is the larger of the two video-to-view ratios, so the scaled video fits the view
        // on both axes and keeps its aspect. Example: a 1920x1080 video in a 1080x1920 portrait
        // view gives ratios 1.78 and 0.56, so the size becomes 1080x608.
        int mVideoWidth = mediaPlayer.getVideoWidth();
        int mVideoHeight = mediaPlayer.getVideoHeight();

        float wRatio = 0;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            wRatio = Math.max(((float) mVideoWidth / viewWidth), ((float) mVideoHeight / viewHeight));
        } else {
            // In landscape, video width is paired with viewHeight because surfaceCreated swapped
            // the stored sizes.
            wRatio = Math.max(((float) mVideoWidth / viewHeight), ((float) mVideoHeight / viewWidth));
        }

        int vWidth = (int) Math.ceil((float) mVideoWidth / wRatio);
        int vHeight = (int) Math.ceil((float) mVideoHeight / wRatio);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vWidth, vHeight);
        surfaceView.setLayoutParams(params);
    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // A new player is built each time because surfaceDestroyed releases the old one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setDisplay(surfaceholder);
        // Looping means playback never completes; the progress thread resets its counter near the
        // end instead.
        mediaPlayer.setLooping(true);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewWidth = this.surfaceView.getWidth();
            viewHeight = this.surfaceView.getHeight();
        } else {
            viewWidth = this.surfaceView.getHeight();
            viewHeight = this.surfaceView.getWidth();
        }
        String path = this.getIntent().getStringExtra("path");
        try {
            mediaPlayer.setDataSource(this, Uri.parse(path));
            // Preparation finishes in onPrepared; if setDataSource throws, the error is only
            // logged and onPrepared never runs.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Handler progressHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 0 is handled; it sets the time text on the thread the handler was
            // created with.
            if (0 == message.what) {
                playTimeView.setText(CommonUtils.formatShortDuration(VideoActivity.this.position));
            }
        }
    };

    // Advances the play-time counter once a second while playing
    Thread progressThread = new Thread() {
        public void run() {
            progressStarted = true;
            // The loop ends within a second after onStop or surfaceDestroyed clears playing.
            while (playing) {
                position++;
                seekBar.setProgress(position);
                Log.i("Debug-I", "getCurrentPosition: " + mediaPlayer.getCurrentPosition());
                // Near the end the counter goes back to 0 to follow the loop: with a duration of
                // 10,000 ms, a position of 9,200 ms gives 10,200 ≥ 10,000, so the reset happens.
                if (mediaPlayer.getCurrentPosition() + 1000 >= duration) {
                    position = 0;
                }
                progressHandler.sendEmptyMessage(0);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
