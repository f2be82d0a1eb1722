// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: the camera live pusher. There is no camera
// or encoder here: the pusher keeps its state (preview on/off, camera side, push URL, pushing/paused,
// muted, beauty levels) and reports on the main looper PUSH_EVT_OPEN_CAMERA_SUCC when the preview starts
// and PUSH_EVT_CONNECT_SUCC then PUSH_EVT_PUSH_BEGIN after a valid startPusher. Events still queued when
// pushing stops are dropped.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private static final int MAX_LEVEL = 9;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private boolean previewing;
    private boolean pushing;
    private boolean paused;
    private boolean muted;
    private String url = "";
    private final int[] beauty = new int[4];
    private int generation;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config == null ? new TXLivePushConfig() : config;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        previewing = true;
        event(TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC);
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewing = false;
        previewView = null;
    }

    /** 0 = pushing; -1 = the URL is not an rtmp:// URL. */
    public int startPusher(String pushUrl) {
        if (pushUrl == null || !pushUrl.startsWith("rtmp://")) {
            return -1;
        }
        generation++;
        url = pushUrl;
        pushing = true;
        paused = false;
        event(TXLiveConstants.PUSH_EVT_CONNECT_SUCC);
        event(TXLiveConstants.PUSH_EVT_PUSH_BEGIN);
        return 0;
    }

    public void stopPusher() {
        generation++;
        pushing = false;
        paused = false;
    }

    /** Keeps pushing the config's pause picture (and/or silence, by its pause flag). */
    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void switchCamera() {
        config.frontCamera = !config.frontCamera;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    /** Levels 0..9; false (nothing changed) when one is out of range. */
    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        for (int level : new int[]{beautyLevel, whiteningLevel, ruddyLevel}) {
            if (level < 0 || level > MAX_LEVEL) {
                return false;
            }
        }
        beauty[0] = style;
        beauty[1] = beautyLevel;
        beauty[2] = whiteningLevel;
        beauty[3] = ruddyLevel;
        return true;
    }

    private void event(final int event) {
        final int gen = generation;
        main.post(() -> {
            ITXLivePushListener l = listener;
            if (gen == generation && l != null) {
                l.onPushEvent(event, new Bundle());
            }
        });
    }
}
