package com.alnolin.train.activity;

import android.Manifest;
import android.view.View;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.iflytek.cloud.SpeechRecognizer;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static com.alnolin.train.activity.DeviceSteps.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: run on a connected treadmill, driven by voice and by the speed buttons. */
@RunWith(RobolectricTestRunner.class)
public class RunJobTest {

    @Test
    public void voiceAndButtonsDriveTheTreadmill() throws Exception {
        TrainTests.login("13800000001");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // voice was switched on in an earlier run
        ProjectContext.preferences.putBoolean("SAVE_VOICE", true);
        ProjectContext.preferences.putBoolean("SAVE_VOICE_INIT", true);
        // the spoken prompts (assets) play for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        RunActivity screen = Robolectric.buildActivity(RunActivity.class, DeviceSteps.machineIntent(RunActivity.class, treadmill, "btMBH1")).setup().visible().get();
        idle(3);
        View root = screen.getWindow().getDecorView();

        // at rest the treadmill is not "stopped" yet, so a speed step is what starts it
        assertTrue(SpeechRecognizer.getRecognizer().speak("加速", 80));
        idle(3);
        byte[] start = last(treadmill);
        assertEquals(0x11, start[5]);       // run
        assertEquals(10, start[6]);         // at 1.0 km/h
        TrainTests.waitText(root, "1.00");

        root.findViewById(R.id.speedAdd).performClick();
        idle(3);
        assertEquals(20, last(treadmill)[6]);
        TrainTests.waitText(root, "2.00");

        assertTrue(SpeechRecognizer.getRecognizer().speak("结束跑步", 90));
        idle(2);
        assertEquals(0x00, last(treadmill)[5]);
    }
}
