// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: the live stream player. There is no decoder or
// network stream here: the player keeps its state (URL, playing/paused, render mode) and reports
// PLAY_EVT_CONNECT_SUCC then PLAY_EVT_PLAY_BEGIN after a valid startPlay, on the main looper. Events still
// queued when the player is stopped or restarted are dropped.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private ITXLivePlayListener listener;
    private TXCloudVideoView playerView;
    private int renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
    private String url = "";
    private boolean playing;
    private boolean paused;
    private int generation;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config == null ? new TXLivePlayConfig() : config;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    /**
     * 0 = started; -1 = empty URL; -2 = URL does not fit the type (RTMP needs rtmp://, FLV an
     * http(s) URL of a .flv); -3 = unknown type.
     */
    public int startPlay(String playUrl, int playType) {
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        if (playType == PLAY_TYPE_LIVE_RTMP) {
            if (!playUrl.startsWith("rtmp://")) {
                return -2;
            }
        } else if (playType == PLAY_TYPE_LIVE_FLV) {
            if (!(playUrl.startsWith("http://") || playUrl.startsWith("https://")) || !playUrl.contains(".flv")) {
                return -2;
            }
        } else {
            return -3;
        }
        generation++;
        url = playUrl;
        playing = true;
        paused = false;
        event(TXLiveConstants.PLAY_EVT_CONNECT_SUCC);
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        generation++;
        playing = false;
        paused = false;
        return 0;
    }

    public void pause() {
        if (playing) {
            paused = true;
        }
    }

    public void resume() {
        paused = false;
    }

    private void event(final int event) {
        final int gen = generation;
        main.post(() -> {
            ITXLivePlayListener l = listener;
            if (gen == generation && l != null) {
                l.onPlayEvent(event, new Bundle());
            }
        });
    }
}
