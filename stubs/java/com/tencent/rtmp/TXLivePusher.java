// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: the camera live pusher. There is no camera
// or encoder here: the pusher keeps its state (preview on/off, push URL, pushing/paused).
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private TXLivePushConfig config = new TXLivePushConfig();
    private TXCloudVideoView previewView;
    private boolean previewing;
    private boolean pushing;
    private boolean paused;
    private String url = "";

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config == null ? new TXLivePushConfig() : config;
    }

    public TXLivePushConfig getConfig() {
        return config;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        previewing = true;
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
        url = pushUrl;
        pushing = true;
        paused = false;
        return 0;
    }

    public void stopPusher() {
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
}
