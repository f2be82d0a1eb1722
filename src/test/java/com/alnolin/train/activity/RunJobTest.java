/*
 * Drives the treadmill screens with the stub speech recognizer and the on-screen speed buttons.
 * Each step checks the newest command the stub machine received, then the figure shown on screen.
 * Spoken words start and stop a run. After a stop, the test looks up the newest stored sport for
 * that machine and compares it with what the screen showed. The two tests use different machine
 * kinds and screens, and they share the voice setup in voiceOn.
 */
package com.alnolin.train.activity;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.iflytek.cloud.SpeechRecognizer;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static com.alnolin.train.activity.DeviceSteps.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Run on a connected treadmill, driven by voice and by the speed buttons. */
@RunWith(RobolectricTestRunner.class)
public class RunJobTest {

    /** Signed in, with voice switched on in an earlier run; the spoken prompts (assets) play for half a second. */
    static void voiceOn() throws Exception {
        TrainTests.login("13800000003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both flags are set so the screen treats voice as already switched on and already
        // initialised, as if from an earlier run.
        ProjectContext.preferences.putBoolean("SAVE_VOICE", true);
        ProjectContext.preferences.putBoolean("SAVE_VOICE_INIT", true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void voiceAndButtonsDriveTheTreadmillAndTheStoppedRunIsStored() throws Exception {
        voiceOn();
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        View root = DeviceSteps.open(treadmill, RunActivity.class).getWindow().getDecorView();
        idle(1);

        // at rest the treadmill is not "stopped" yet, so a speed step is what starts it
        assertTrue(SpeechRecognizer.getRecognizer().speak("加速", 80));
        idle(3);
        byte[] start = last(treadmill);
        assertEquals(0x11, start[5]);       // run
        // Byte 6 holds the speed in tenths of km/h, so 10 is 1.0 km/h and shows as 1.00.
        assertEquals(10, start[6]);         // at 1.0 km/h
        TrainTests.waitText(root, "1.00");

        root.findViewById(R.id.speedAdd).performClick();
        idle(3);
        // One press of the add button raises the speed by one step, from 10 to 20, which is 2.0
        // km/h on screen.
        assertEquals(20, last(treadmill)[6]);
        TrainTests.waitText(root, "2.00");

        idle(60);
        // The distance text is read before stopping, so it can be compared with the stored record.
        String distance = ((TextView) root.findViewById(R.id.distanceTv)).getText().toString();

        // the belt stops; the screen hears of the stop and stores the run
        assertTrue(SpeechRecognizer.getRecognizer().speak("结束跑步", 90));
        idle(2);
        // Byte 5 turning to 0x00 shows the stop command reached the belt.
        assertEquals(0x00, last(treadmill)[5]);
        Map<String, Object> saved = DeviceSteps.newestSport("智能跑步机");
        // The stored distance is in metres, and dividing by 1000 at two decimals must give the
        // screen text. For example, about 33 m after a minute at 2 km/h becomes 0.03.
        assertEquals(distance, String.format("%.2f", Float.parseFloat(String.valueOf(saved.get("distance"))) / 1000));
    }

    @Test
    public void ringTreadmillStartsByVoiceAndItsRunIsStoredWhenItStops() throws Exception {
        voiceOn();
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.RING_TREADMILL, "A4:C1:38:00:00:08");
        RunCircleActivity screen = DeviceSteps.open(treadmill, RunCircleActivity.class);
        View root = screen.getWindow().getDecorView();

        assertTrue(SpeechRecognizer.getRecognizer().speak("开始跑步", 80));
        idle(2);
        assertEquals(0x11, last(treadmill)[5]);
        root.findViewById(R.id.speedAdd).performClick();
        // This wait is long enough for the duration check below.
        idle(30);
        assertEquals(20, last(treadmill)[6]);
        TrainTests.waitText(root, "2.00");

        assertTrue(SpeechRecognizer.getRecognizer().speak("结束跑步", 90));
        idle(2);
        Map<String, Object> saved = DeviceSteps.newestSport("椭圆机");
        // The run lasted at least the 30 seconds idled after the speed step, so the stored
        // duration must reach 30.
        assertTrue(Integer.parseInt(String.valueOf(saved.get("duration_time"))) >= 30);
    }
}
