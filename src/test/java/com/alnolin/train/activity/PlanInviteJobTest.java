/*
 * Runs as two users. User 1 creates a plan through ApiClient with user 3 in its invite list, and
 * user 3 accepts it on the detail screen through a confirmation dialog. User 3 then binds a
 * machine through authEquipment, opens the plan with openPlan and sends day 1 with
 * sendToTheMachine. Day 1 is marked finished through daySportFinish using the first list item's
 * tds_id. The plan is then opened again so that day 2 can be sent. Neither helper keeps state:
 * each works from the newest dialog that ShadowDialog reports.
 */
package com.alnolin.train.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.mine.ui.activity.PlanActivity;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** Answer a plan invitation, then send the plan's days to my treadmill, day 2 once day 1 is done. */
@RunWith(RobolectricTestRunner.class)
public class PlanInviteJobTest {

    @Test
    public void acceptAnInviteAndSendTheDaysToTheMachine() throws Exception {
        // user 1 starts "三天燃脂跑" and invites user 3
        TrainTests.login("13800000001");
        boolean[] created = {false};
        // The JSON array lists the invited user ids, here only user 3.
        ApiClient.getInstance().createTrain("createTrain", "1", "2030-01-01", "[\"3\"]", r -> created[0] = true);
        TrainTests.until(() -> created[0]);

        // Opening the tab with the second phone number switches the session to user 3, who sees
        // the invitation row.
        MainActivity main = TrainTests.openExerciseTab("13800000003");
        View root = main.getWindow().getDecorView();
        TrainTests.up(TrainTests.waitText(root, "跑者小明邀请你一起训练"), R.id.inviteLayout).performClick();
        MyTrainDetailActivity answer = Robolectric.buildActivity(MyTrainDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        TextView join = answer.findViewById(R.id.joinTv);
        assertEquals("接受邀请", join.getText().toString());
        join.performClick();
        // Accepting asks for confirmation first, and only the dialog's right button completes the
        // join.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        TrainTests.until(() -> "已加入".contentEquals(join.getText()));
        assertEquals("已加入跑者小明的训练计划", ShadowToast.getTextOfLatestToast());

        // my treadmill (the scan binds it), then the plan from my plans
        boolean[] bound = {false};
        ApiClient.getInstance().authEquipment("authEquipment", "1001", r -> bound[0] = true);
        TrainTests.until(() -> bound[0]);
        MyTrainDetailActivity mine = openPlan();
        View day1 = (View) TrainTests.waitText(mine.getWindow().getDecorView(), "第1天").getParent().getParent();
        // Only one machine has been bound, so day 1 lists exactly one machine row.
        assertEquals(1, ((ViewGroup) day1.findViewById(R.id.ll_equs)).getChildCount());   // one row per machine
        sendToTheMachine(day1);

        // the treadmill ran day 1; then day 2 goes to it
        Map<?, ?> first = (Map<?, ?>) ((ListView) mine.findViewById(R.id.listViwe)).getAdapter().getItem(0);
        boolean[] done = {false};
        ApiClient.getInstance().daySportFinish("daysportFinish", MapUtils.getString(first, "tds_id"), r -> done[0] = true);
        TrainTests.until(() -> done[0]);
        // The plan is opened again after day 1 is marked finished, and day 2 is looked up on that
        // fresh screen.
        View day2 = (View) TrainTests.waitText(openPlan().getWindow().getDecorView(), "第2天").getParent().getParent();
        sendToTheMachine(day2);
    }

    /** My plan "三天燃脂跑" from my plans, its days shown. */
    private static MyTrainDetailActivity openPlan() throws InterruptedException {
        // Each call builds a new PlanActivity, so a second call sees the plan list as it stands at
        // that moment.
        PlanActivity plans = Robolectric.buildActivity(PlanActivity.class).setup().visible().get();
        TrainTests.up(TrainTests.waitText(plans.getWindow().getDecorView(), "三天燃脂跑"), com.alnolin.mine.R.id.itemView).performClick();
        MyTrainDetailActivity mine = Robolectric.buildActivity(MyTrainDetailActivity.class,
                shadowOf(plans).getNextStartedActivityForResult().intent).setup().visible().get();
        // The detail tap is made before returning, because callers search the screen for their day
        // label right after.
        mine.findViewById(R.id.detailLayout).performClick();
        return mine;
    }

    /** Sends the day's program to my treadmill, picked from my machines. */
    private static void sendToTheMachine(View day) throws InterruptedException {
        // The newest dialog is recorded first so the assertion can show that the send tap opened a
        // new dialog rather than leaving an older one, such as the join confirmation, on top.
        Dialog before = ShadowDialog.getLatestDialog();
        day.findViewById(R.id.complenteIv).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        // After the confirm, the machine list comes in a further dialog; until waits for a dialog
        // that contains lv_camera.
        TrainTests.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_camera) != null);
        Dialog machines = ShadowDialog.getLatestDialog();
        ListView list = machines.findViewById(R.id.lv_camera);
        TrainTests.waitText(list, "智能跑步机");
        // Clicking the first row picks the treadmill, and the machine dialog closing marks the end
        // of the send.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TrainTests.until(() -> !machines.isShowing());
    }
}
