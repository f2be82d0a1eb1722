/*
 * Robolectric tests of error paths around the band and room screens. They cover the repeat-day
 * picker's bitmask result, a failed single blood-oxygen reading, leaving realtime oxygen
 * measuring, and a room connection with a wrong ticket. The band tests log in and pair a stub
 * Wristband through DeviceSteps, then check its toasts, its last command or backend data fetched
 * through DeviceSteps.fetch.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubs.band.Wristband;
import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Error paths and rules under the band and room jobs. */
@RunWith(RobolectricTestRunner.class)
public class BandAndRoomFaultsTest {

    @Test
    public void repeatDaysAreABitmaskAndNoneIsRefused() {
        // an alarm that rang once (0x80) gets days picked: Monday and Wednesday
        Activity picker = Robolectric.buildActivity(WearFitClockCustomActivity.class,
                new Intent().putExtra("intent_int", 0x80)).setup().get();
        // The save button lives in the shared nav bar, so its id comes from commonbase's R.
        View save = picker.findViewById(com.alnolin.commonbase.R.id.NavBar_RightText);
        save.performClick();
        // With only the once bit set and no day picked, saving is refused with "请至少选择一天" (pick at
        // least one day) and the picker stays open.
        assertEquals("请至少选择一天", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.mondayLayout).performClick();
        picker.findViewById(R.id.wednesdayLayout).performClick();
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result 0b101 (5) has exactly two bits set for the two picked days, and the once bit
        // 0x80 from the extra is no longer set.
        assertEquals(0b101, shadowOf(picker).getResultIntent().getIntExtra("intent_int", -1));
    }

    @Test
    public void failedOxygenReadingIsNeitherShownNorSaved() throws Exception {
        TrainTests.login("13800000003");
        Wristband band = DeviceSteps.band(true);
        band.bloodOxygen = 0;           // the band could not read it
        Activity oxygen = Robolectric.buildActivity(BloodOxygenListActivity.class).setup().visible().get();
        // A single measurement is started from the row labelled "单次测量".
        TrainTests.waitText(oxygen.getWindow().getDecorView(), "单次测量").performClick();
        idle(2);
        // A reading of 0 gives the toast "本次测量失败" (measurement failed).
        assertEquals("本次测量失败", ShadowToast.getTextOfLatestToast());
        HashMap<String, Object> page = new HashMap<>();
        page.put("page", 1);
        // Page 1 of the backend's oxygen list is still empty, so the failed reading was not
        // uploaded.
        assertTrue(MapUtils.getList(DeviceSteps.fetch(
                "https://api.sportapp.example/sportapp/sportring/bloodoxygenList", page), "bloodoxygenList").isEmpty());
    }

    @Test
    public void leavingRealtimeOxygenAsksFirstAndStopsTheBand() throws Exception {
        TrainTests.login("13800000003");
        Wristband band = DeviceSteps.band(true);
        Activity oxygen = Robolectric.buildActivity(BloodOxygenListActivity.class).setup().visible().get();
        // Realtime measuring is started from the "实时测量" row.
        TrainTests.waitText(oxygen.getWindow().getDecorView(), "实时测量").performClick();
        idle(2);
        oxygen.onBackPressed();
        assertFalse("realtime measuring asks before leaving", oxygen.isFinishing());
        // Confirming with "是" (yes) in the dialog lets the screen stop measuring and finish.
        TrainTests.waitText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        idle(1);
        // The last command sent to the band is taken as the stop command; bytes 5 and 6 carry its
        // kind and state.
        int[] stop = band.getCommands().get(band.getCommands().size() - 1);
        assertEquals(0x12, stop[5]);    // realtime oxygen
        assertEquals(0, stop[6]);       // off
        assertTrue(oxygen.isFinishing());
    }

    @Test
    public void roomRefusesAWrongTicket() throws Exception {
        TrainTests.login("13800000001");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        RunActivity screen = Robolectric.buildActivity(RunActivity.class,
                DeviceSteps.machineIntent(RunActivity.class, treadmill, "btMBH1")).setup().get();
        // The URL carries a ticket the backend does not accept.
        screen.connect("wss://api.fitness.example/server/onlineSocket/259/not-a-ticket");
        // Polls at most 100 times, idling the looper and then sleeping 20 ms, so roughly two
        // seconds for the failure toast.
        for (int i = 0; i < 100 && !"进入房间失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("进入房间失败", ShadowToast.getTextOfLatestToast());
        // A refused ticket shows "进入房间失败" (failed to enter the room) and adds no
        // RunRoomMapMoreFragment.
        assertNull("no room page opens", screen.getSupportFragmentManager()
                .findFragmentByTag(com.alnolin.train.fragment.RunRoomMapMoreFragment.TAG));
    }
}
