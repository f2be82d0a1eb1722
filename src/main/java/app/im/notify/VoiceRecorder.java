/*
 * Records microphone audio to a new AAC file and measures its length. start and stop bracket one
 * recording, and getPath and getDuration read it afterwards.
 */
package app.im.notify;

import android.media.MediaRecorder;
import android.util.Log;

import com.ralrolor.projectframe.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message at a time into the app's voice folder.
 */
public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";

    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private long duration;

    public void start() {
        // Stopping first ends any running recording, so at most one recorder is held.
        stop();
        path = new File(FileUtils.getSaveFilePath("voice"), "VOICE_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        // Reset so that a failed start reports 0 seconds.
        duration = 0;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot record: " + e);
            // On failure the recorder is released and cleared, so a later stop does nothing, and
            // getPath still returns the new path.
            recorder.release();
            recorder = null;
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            // Whole seconds by truncation, so 2900 ms gives 2.
            duration = (System.currentTimeMillis() - startTime) / 1000;
        } catch (RuntimeException e) {
            // stopped right after starting: nothing usable was recorded
            duration = 0;
        }
        // Released after both outcomes, so no recorder is kept after stop.
        recorder.release();
        recorder = null;
    }

    /** Length of the last recording in whole seconds. */
    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
