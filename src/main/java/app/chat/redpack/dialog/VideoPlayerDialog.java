/*
 * Plays a video from the path argument in a dialog, looping it on a SurfaceView and showing
 * elapsed and total time. The surface drives the player's life: surfaceCreated builds a
 * MediaPlayer and prepares it asynchronously, and onPrepared starts it and launches a background
 * thread that counts seconds. surfaceDestroyed or onDestroyView stops and releases the player.
 * isPlaying is shared by the player callbacks and the counting thread, whose loop ends once it
 * turns false. A Handler carries each tick to the play-time view, and callers can listen for the
 * downIv tap and for closing.
 */
package app.chat.redpack.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.alnolin.commonbase.widget.NoTouchSeekBar;
import com.tencent.qcloud.presentation.R;

import java.io.IOException;

public class VideoPlayerDialog extends DialogFragment implements SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener {

    MediaPlayer mediaPlayer;
    private int viewHeight;
    private int viewWidth;
    private SurfaceView surfaceView;
    private NoTouchSeekBar seekBar;
    private TextView videoTime;
    /**
     * Video length in milliseconds, set in onPrepared.
     */
    private int duration;
    private String videoPath;
    private boolean isPlaying;
    /**
     * Elapsed whole seconds as counted by the thread, not read from the player.
     */
    private int progress;
    private TextView playTime;

    /**
     * Set by the thread itself, so onPrepared knows whether this Thread object has already been
     * started once.
     */
    private boolean isThreadStarted;
    Thread progressThread = new Thread() {
        @Override
        public void run() {
            isThreadStarted = true;
            // Each pass adds one second, moves the seek bar and posts a tick. When the player is
            // within one second of the end, the counter drops back to 0 to follow the looping
            // playback. The loop ends on the first check after isPlaying turns false, which can be
            // up to one sleep later.
            while (isPlaying) {
                progress++;
                seekBar.setProgress(progress);
                Log.i("Debug-I", "getCurrentPosition: " + mediaPlayer.getCurrentPosition());
                if (mediaPlayer.getCurrentPosition() + 1000 >= duration) {

                    progress = 0;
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

    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the tick posted by the counting thread; the text is formatted from the
            // shared progress counter.
            if (msg.what == 0) {
                playTime.setText(CommonUtils.formatShortDuration(progress));
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.activity_video);
        // The caller must supply arguments with a "path" string, which surfaceCreated parses as a
        // Uri.
        videoPath = getArguments().getString("path");
        dialog.setCancelable(true);
        // Back dismisses the fragment rather than only cancelling the dialog, so onDestroyView
        // runs and the player is released.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        surfaceView = (SurfaceView) dialog.findViewById(R.id.video);
        seekBar = (NoTouchSeekBar) dialog.findViewById(R.id.seekBar);
        videoTime = (TextView) dialog.findViewById(R.id.videoTime);
        playTime = (TextView) dialog.findViewById(R.id.playTime);
        surfaceView.getHolder().addCallback(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.downIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downListener != null) {
                    downListener.onDownClick();
                }
            }
        });
        // A tap anywhere on the root layout also closes the player.
        dialog.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // No dimming behind the dialog.
        dialog.getWindow().setDimAmount(0);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isPlaying lets the counting thread leave its loop; the close listener fires
        // after the player is released.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        surfaceView = null;
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        isPlaying = true;
        duration = mediaPlayer.getDuration();
        Log.i("Debug-I", "max " + duration);
        // Milliseconds are rounded to the nearest second: 12,600 ms plus 500 is 13,100, and
        // divided by 1000 that gives 13.
        seekBar.setMax((duration + 500) / 1000);
        videoTime.setText(CommonUtils.formatShortDuration((duration + 500) / 1000));
        // A Thread can be started only once. The first prepare starts the original thread; after
        // that thread has ended, a new Thread wraps the old one so its run loop executes again. If
        // it is still alive, nothing new starts and the running loop continues because isPlaying
        // is true again.
        if (!isThreadStarted)
            progressThread.start();
        else if (!progressThread.isAlive()) {
            progressThread = new Thread(progressThread);
            progressThread.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback without releasing; surfaceDestroyed or onDestroyView does the release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setLooping(true);
        // In landscape the surface's sides are stored swapped, and onVideoSizeChanged swaps them
        // back by checking orientation the same way.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();
        } else {
            viewWidth = surfaceView.getHeight();
            viewHeight = surfaceView.getWidth();
        }

        String path = videoPath;
        // If setting the source fails, the error is only logged and prepareAsync is skipped, so
        // onPrepared never runs and nothing plays.
        try {
            //设置mediaplayer数据源
            mediaPlayer.setDataSource(getActivity(), Uri.parse(path));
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
        // The null check avoids a second release, because onDestroyView may already have released
        // the player, or may run after this.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        //按视图大小等比例缩放视频
        int bufferW = mediaPlayer.getVideoWidth();
        int bufferH = mediaPlayer.getVideoHeight();
        // The scale is the larger of the two video-to-view ratios, so the whole frame fits inside
        // the surface with its aspect kept. Sizes come from the player, not the callback
        // arguments. Example: a 1920x1080 video in a 1080x1920 portrait view gives ratios 1.78 and
        // 0.56, so the scale is 1.78 and the size is 1080x608.
        float percentW;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            percentW = Math.max(bufferW / (float) viewWidth, bufferH / (float) viewHeight);
        } else {
            percentW = Math.max(bufferW / (float) viewHeight, bufferH / (float) viewWidth);
        }
        int realWidth = (int) Math.ceil(bufferW / percentW);
        int realHeight = (int) Math.ceil(bufferH / percentW);
        // The new parameters assume the surface sits in a RelativeLayout.
        surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(realWidth, realHeight));
    }

    /**
     * With no listener set, tapping the downIv view does nothing.
     */
    public void setDownListener(OnDownClickListener downListener) {
        this.downListener = downListener;
    }

    private OnDownClickListener downListener;

    public interface OnDownClickListener {
        void onDownClick();
    }

    private OnCloseListener closeListener;

    /** Told when the player closes. */
    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Called from onDestroyView after the player has been released.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
