package app.chat.core.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The one player for voice messages: starting a voice stops the one that was playing.
 */
public class PlaybackManager {
    private static final PlaybackManager instance = new PlaybackManager();

    private MediaPlayer player;
    private Runnable onDone;

    private PlaybackManager() {
    }

    public static PlaybackManager getInstance() {
        return instance;
    }

    /** Plays the sound file; onDone (may be null) runs when it ends or is stopped. */
    public void play(String path, Runnable onDone) {
        stop();
        this.onDone = onDone;
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stop());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e("PlaybackManager", "cannot play " + path + ": " + e);
            stop();
        }
    }

    public boolean isPlaying() {
        return player != null;
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        Runnable done = onDone;
        onDone = null;
        if (done != null) {
            done.run();
        }
    }
}
