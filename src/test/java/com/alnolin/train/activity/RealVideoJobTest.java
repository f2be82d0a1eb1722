/*
 * Opens the treadmill's mode screen, goes to the real-scene video list, picks the warm-up video
 * and starts it, then opens the cast dialog. A TV is added to the cling DeviceManager while the
 * dialog is showing and is tapped once its name appears. The test then checks that the dialog
 * closed and that ControlManager is playing the video's URL.
 */
package com.alnolin.train.activity;

import android.app.Dialog;
import android.view.View;

import com.alnolin.train.TrainTests;
import com.ralrolor.projectframe.FrameConfig;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.manager.ControlManager;
import com.yanbo.lib_screen.manager.DeviceManager;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Pick a real-scene video on the treadmill's right tab, play it and cast it to a TV. */
@RunWith(RobolectricTestRunner.class)
public class RealVideoJobTest {

    @Test
    public void chosenVideoPlaysAndIsCastToTheTv() throws Exception {
        TrainTests.login("13800000001");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        View root = DeviceSteps.treadmillModes(treadmill);
        ((View) TrainTests.waitText(root, "实景视频").getParent()).performClick();
        ((View) TrainTests.waitText(root, "跑步机热身").getParent().getParent()).performClick();
        TrainTests.waitText(root, "实景模式—跑步机热身");
        TrainTests.waitText(root, "开始").performClick();
        // Lets queued work run after the start tap, before the cast button is tried.
        idle(1);

        ((View) TrainTests.waitText(root, "投屏").getParent()).performClick();
        Dialog cast = ShadowDialog.getLatestDialog();
        // The device is added only after the dialog has opened, so the dialog's list has to pick
        // up devices that appear while it is showing.
        DeviceManager.getInstance().addDevice(new ClingDevice(new Device<>(new DeviceDetails("客厅电视"))));
        View tv = TrainTests.waitText(cast.getWindow().getDecorView(), "客厅电视");
        ((View) tv.getParent()).performClick();
        idle(1);

        assertFalse(cast.isShowing());
        assertEquals(3, ControlManager.getInstance().getState());      // playing on the TV
        // The expected URL joins FrameConfig.serverUrl with the warm-up video's path.
        assertEquals(FrameConfig.serverUrl + "/static/video/warmup.mp4", ControlManager.getInstance().getPlayingItem().getUrl());
    }
}
