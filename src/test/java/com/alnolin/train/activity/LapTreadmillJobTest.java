/*
 * Runs the older single-screen workouts against FitnessMachine objects. Each test logs in,
 * installs a fresh machine at its own address and opens the workout screen through the scanned
 * code. It then drives the machine for some seconds of main-looper time and checks both the screen
 * and the record the backend stored. The lap treadmill and strength station end via the close
 * button or a server notice posted as the IM listener would. The JSON treadmill ends when its
 * speed is brought back to zero. Records are found by machine name among workouts absent at scan
 * time.
 */
package com.alnolin.train.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.model.ApiResult;

import com.alnolin.train.TrainTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older single-screen workouts (lap treadmill, strength station, JSON treadmill), each from its scanned code to its stored record. */
@RunWith(RobolectricTestRunner.class)
public class LapTreadmillJobTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void lapsMakeDistanceAndCloseSavesTheRun() throws Exception {
        TrainTests.login("13800000003");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.LAP_TREADMILL, "A4:C1:38:00:00:04");
        TrainRun2Activity screen = DeviceSteps.open(treadmill, TrainRun2Activity.class);
        View root = screen.getWindow().getDecorView();

        // Ten seconds of looper time let the screen count the machine's laps and its timer.
        treadmill.run(1);
        idle(10);
        // one lap of 400 m (the lap length the backend gives for the machine) in each second run
        int seconds = Integer.parseInt(text(root, R.id.timeTv).substring(6));
        // Distance is seconds × 0.4 km formatted to two decimals, e.g. 10 seconds give "4.00".
        assertEquals(String.format("%.2f", seconds * 0.4f), text(root, R.id.distanceTv));
        // A one-second tolerance allows a frame to land on either side of the ten seconds idled.
        assertEquals(10, seconds, 1);

        // the screen's own close button ends the session and stores it
        root.findViewById(R.id.close).performClick();
        confirm();
        assertTrue(screen.isFinishing());
        Map<String, Object> saved = DeviceSteps.newestSport("环形跑步机");
        // The record stores metres: 10 laps give 4000, matching 4.00 km on screen.
        assertEquals(String.valueOf(seconds * 400), String.valueOf(saved.get("distance")));
    }

    @Test
    public void strengthStationCountsLiftsAndClosingStoresThem() throws Exception {
        TrainTests.login("13800000003");
        FitnessMachine station = DeviceSteps.install(FitnessMachine.Kind.STRENGTH, "A4:C1:38:00:00:06");
        TrainPowerActivity screen = DeviceSteps.open(station, TrainPowerActivity.class);
        View root = screen.getWindow().getDecorView();

        // Twenty seconds at one lift every two seconds give about ten reps, and 255 shows as
        // 25.50, a tenth of a kilogram per unit.
        station.lift(255);      // 25.5 kg, a lift every two seconds
        idle(20);
        assertEquals("25.50", text(root, R.id.weightTv));
        int reps = Integer.parseInt(text(root, R.id.numTv));
        assertEquals(10, reps, 1);

        root.findViewById(R.id.close).performClick();
        confirm();
        Map<String, Object> saved = DeviceSteps.newestSport("力量站");
        // The stored rep count must equal the count on screen when the session was closed.
        assertEquals(String.valueOf(reps), String.valueOf(saved.get("numbers")));
    }

    @Test
    public void strengthStationClosedByTheServerStoresTheLifts() throws Exception {
        TrainTests.login("13800000003");
        FitnessMachine station = DeviceSteps.install(FitnessMachine.Kind.STRENGTH, "A4:C1:38:00:00:06");
        TrainPowerActivity screen = DeviceSteps.open(station, TrainPowerActivity.class);
        View root = screen.getWindow().getDecorView();

        station.lift(255);
        idle(20);
        int reps = Integer.parseInt(text(root, R.id.numTv));
        String kcal = text(root, R.id.kcalTv);

        // the backend's "disconnect:<macId>" notice closes the training, as the IM listener posts it
        ApiResult notice = new ApiResult();
        // The result string is the connected machine's macId, so the notice names this session's
        // machine.
        notice.setTaskId("close_train_blue");
        notice.setResultString(BluetoothDeviceManager.getInstance().getMacId());
        // postResult hands the notice to the app's result listeners; a second of idling lets the
        // screen close and upload.
        BaseContext.instance.postResult(notice);
        idle(1);
        assertTrue(screen.isFinishing());
        Map<String, Object> saved = DeviceSteps.newestSport("力量站");
        assertEquals(String.valueOf(reps), String.valueOf(saved.get("numbers")));
        // Calories are compared as text, so the stored value must keep the format the screen
        // shows.
        assertEquals(kcal, String.valueOf(saved.get("calorie")));
    }

    @Test
    public void jsonTreadmillFollowsItsButtonsAndStoresTheRunWhenTheBeltStops() throws Exception {
        TrainTests.login("13800000003");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.JSON_TREADMILL, "A4:C1:38:00:00:07");
        TrainRunActivity screen = DeviceSteps.open(treadmill, TrainRunActivity.class);
        View root = screen.getWindow().getDecorView();

        // Each tap is followed by a second of idling; three taps bring the shown speed to 3.0.
        for (int i = 0; i < 3; i++) {
            root.findViewById(R.id.speedAdd).performClick();
            idle(1);
        }
        idle(30);
        assertEquals("3.0", text(root, R.id.speedTv));
        String distance = text(root, R.id.distanceTv);

        for (int i = 0; i < 3; i++) {
            // Three taps down with no pause bring the speed back to zero; three seconds of idling
            // then let the stopped run be uploaded.
            root.findViewById(R.id.speedDel).performClick();
        }
        idle(3);
        Map<String, Object> saved = DeviceSteps.newestSport("智能跑步机");
        // The record stores metres: 1500 divided by 1000 and formatted to two decimals gives
        // "1.50", which must match the text read before slowing down.
        assertEquals(distance, String.format("%.2f", Float.parseFloat(String.valueOf(saved.get("distance"))) / 1000));
    }

    /** Confirms the dialog shown last. */
    static void confirm() throws InterruptedException {
        // Takes the newest dialog, presses its 确定 button once shown, then idles a second so the
        // screen acts on the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TrainTests.waitText(dialog.getWindow().getDecorView(), "确定").performClick();
        idle(1);
    }
}
