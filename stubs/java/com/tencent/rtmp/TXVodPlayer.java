// Stand-in for the Tencent LiteAV live/VOD SDK, com.tencent.rtmp.: the on-demand video player. There is no
// decoder here: the player keeps its state (URL, playing/paused, position) and, on the main
// looper, reports PLAY_EVT_PLAY_BEGIN when playing starts, then while playing one PLAY_EVT_PLAY_PROGRESS a
// second (EVT_PLAY_PROGRESS / EVT_PLAY_DURATION in seconds) and PLAY_EVT_PLAY_END at the end. The
// duration comes from the media's metadata (MediaMetadataRetriever); when it can't be read there is no
// clock, so only PLAY_EVT_PLAY_BEGIN is reported. Events still queued at stop/restart are dropped.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

public class TXVodPlayer {
    private static final long TICK_MS = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TXVodPlayConfig config = new TXVodPlayConfig();
    private ITXVodPlayListener listener;
    private TXCloudVideoView playerView;
    private int renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
    private boolean autoPlay = true;
    private String url = "";
    private boolean playing;
    private boolean paused;
    private boolean began;
    private int position;
    private int duration;
    private int generation;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || paused) {
                return;
            }
            position++;
            Bundle progress = new Bundle();
            progress.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, Math.min(position, duration));
            progress.putInt(TXLiveConstants.EVT_PLAY_DURATION, duration);
            event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progress);
            if (position >= duration) {
                playing = false;
                event(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
            } else {
                main.postDelayed(this, TICK_MS);
            }
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config == null ? new TXVodPlayConfig() : config;
    }

    /** false: startPlay only prepares; playing starts with resume(). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** 0 = started (or prepared); -1 = empty URL. */
    public int startPlay(String playUrl) {
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        stop();
        url = playUrl;
        duration = probeDuration(playUrl);
        position = 0;
        playing = true;
        paused = !autoPlay;
        began = false;
        if (autoPlay) {
            begin();
        }
        return 0;
    }

    public void pause() {
        if (playing && !paused) {
            paused = true;
            main.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (playing && paused) {
            paused = false;
            if (!began) {
                begin();
            } else if (duration > 0) {
                main.postDelayed(tick, TICK_MS);
            }
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        stop();
        return 0;
    }

    /** Jumps to time (seconds, clamped to the media) and reports the new position as progress. */
    public void seek(int time) {
        if (!playing) {
            return;
        }
        position = Math.max(0, duration > 0 ? Math.min(time, duration) : time);
        Bundle progress = new Bundle();
        progress.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, position);
        progress.putInt(TXLiveConstants.EVT_PLAY_DURATION, duration);
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, progress);
    }

    private void stop() {
        generation++;
        main.removeCallbacks(tick);
        playing = false;
        paused = false;
    }

    private void begin() {
        began = true;
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        if (duration > 0) {
            main.postDelayed(tick, TICK_MS);
        }
    }

    private void event(final int event, final Bundle param) {
        final int gen = generation;
        main.post(() -> {
            ITXVodPlayListener l = listener;
            if (gen == generation && l != null) {
                l.onPlayEvent(TXVodPlayer.this, event, param);
            }
        });
    }

    /** Whole seconds (rounded up), 0 when unknown. */
    private static int probeDuration(String playUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (playUrl.startsWith("http://") || playUrl.startsWith("https://")) {
                retriever.setDataSource(playUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(playUrl.startsWith("file://") ? Uri.parse(playUrl).getPath() : playUrl);
            }
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) ((Long.parseLong(ms) + 999) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
