/*
 * Checks the band settings screen against both the server and the Wristband. After the screen
 * loads the battery level and the server's settings, turning raise-to-wake off must update the
 * server's stored setting and send the band a new command. Saving a default alarm through the
 * remind and clock screens must reach the server, then the band, and appear in the alarm list.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import stubs.band.Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Band settings: battery, raise-to-wake saved on the server then on the band, and a new alarm. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsJobTest {

    /**
     * Returns the newest command the band received; the band must already have received at least
     * one, or get throws IndexOutOfBoundsException.
     */
    static int[] lastCommand(Wristband band) {
        List<int[]> all = band.getCommands();
        return all.get(all.size() - 1);
    }

    /**
     * Reads the settings the backend stores for the test band, through the app's own network layer
     * so the logged-in token goes with the request.
     */
    static HashMap<String, Object> serverSettings() throws InterruptedException {
        HashMap<String, Object> ask = new HashMap<>();
        ask.put("ident", DeviceSteps.BAND);
        return DeviceSteps.fetch("https://api.sportapp.example/sportapp/sportring/getSetting", ask);
    }

    @Test
    public void settingsAndAlarmReachServerAndBand() throws Exception {
        TrainTests.login("13800000003");
        // band(true) also connects the band as pairing does, so setting changes are sent to it at
        // once.
        Wristband band = DeviceSteps.band(true);
        Activity settings = Robolectric.buildActivity(WearFitSettingActivity.class).setup().visible().get();
        View root = settings.getWindow().getDecorView();
        TrainTests.waitText(root, "80%");
        ImageView bright = root.findViewById(R.id.brightIv);      // the server's settings are in
        // Clicking before the switch image comes from this resource would toggle the default state
        // rather than the one loaded from the server.
        TestBackend.idleUntil(() -> bright.getDrawable() != null
                && shadowOf(bright.getDrawable()).getCreatedFromResId() == R.drawable.icon_add_group_verify_y);

        root.findViewById(R.id.brightIv).performClick();            // raise-to-wake off
        // Element 4 tells the commands apart, 0x96 here and 0x97 for the alarm below; waiting for
        // it orders the server read after the change went out.
        TestBackend.idleUntil(() -> lastCommand(band)[4] == 0x96);
        assertEquals("0", MapUtils.getString(serverSettings(), "handon_screen"));
        assertEquals(0x96, lastCommand(band)[4]);

        root.findViewById(R.id.remindLayout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity remind = Robolectric.buildActivity(WearFitRemindActivity.class, next).setup().visible().get();
        ((View) TrainTests.waitText(remind.getWindow().getDecorView(), "添加闹钟").getParent()).performClick();
        Activity clock = Robolectric.buildActivity(WearFitClockChangeActivity.class,
                shadowOf(remind).getNextStartedActivity()).setup().visible().get();
        clock.findViewById(com.alnolin.commonbase.R.id.NavBar_RightText).performClick();     // 保存: 07:00, once
        // The clock screen finishes only after saving, so waiting for isFinishing puts the checks
        // below after both writes.
        TestBackend.idleUntil(clock::isFinishing);      // saved on the server, then on the band
        assertEquals(0x97, lastCommand(band)[4]);
        // The alarm setting comes back as a string holding JSON, so the check looks for the hour
        // field inside it instead of parsing.
        assertTrue(MapUtils.getString(serverSettings(), "alarm_clock").contains("\"hour\":\"07\""));
        TrainTests.waitText(remind.getWindow().getDecorView(), "07:00");
        TrainTests.waitText(remind.getWindow().getDecorView(), "(提醒一次)");
    }
}
