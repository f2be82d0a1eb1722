package com.alnolin.train.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.mine.ui.activity.PlanActivity;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: answer a plan invitation, then send the plan's first day to my treadmill. */
@RunWith(RobolectricTestRunner.class)
public class PlanInviteJobTest {

    @Test
    public void acceptAnInviteAndSendADayToTheMachine() throws Exception {
        // user 1 starts "三天燃脂跑" and invites user 3
        TrainTests.login("13800000001");
        boolean[] created = {false};
        ApiClient.getInstance().createTrain("createTrain", "1", "2030-01-01", "[\"3\"]", r -> created[0] = true);
        TrainTests.until(() -> created[0]);

        MainActivity main = TrainTests.openExerciseTab("13800000003");
        View root = main.getWindow().getDecorView();
        TrainTests.up(TrainTests.waitText(root, "跑者小明邀请你一起训练"), R.id.inviteLayout).performClick();
        MyTrainDetailActivity answer = Robolectric.buildActivity(MyTrainDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        TextView join = (TextView) answer.findViewById(R.id.joinTv);
        assertEquals("接受邀请", join.getText().toString());
        join.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        TrainTests.until(() -> "已加入".contentEquals(join.getText()));
        assertEquals("已加入跑者小明的训练计划", ShadowToast.getTextOfLatestToast());

        // my treadmill (the scan binds it), then the plan from my plans
        boolean[] bound = {false};
        ApiClient.getInstance().authEquipment("authEquipment", "1001", r -> bound[0] = true);
        TrainTests.until(() -> bound[0]);
        PlanActivity plans = Robolectric.buildActivity(PlanActivity.class).setup().visible().get();
        TrainTests.up(TrainTests.waitText(plans.getWindow().getDecorView(), "三天燃脂跑"), com.alnolin.mine.R.id.itemView).performClick();
        MyTrainDetailActivity mine = Robolectric.buildActivity(MyTrainDetailActivity.class,
                shadowOf(plans).getNextStartedActivityForResult().intent).setup().visible().get();
        mine.findViewById(R.id.detailLayout).performClick();
        View day1 = (View) TrainTests.waitText(mine.getWindow().getDecorView(), "第1天").getParent().getParent();
        day1.findViewById(R.id.complenteIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        TrainTests.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_camera) != null);
        Dialog machines = ShadowDialog.getLatestDialog();
        ListView list = (ListView) machines.findViewById(R.id.lv_camera);
        TrainTests.waitText(list, "智能跑步机");
        list.performItemClick(list.getChildAt(0), 0, 0);
        TrainTests.until(() -> !machines.isShowing());
        assertFalse(machines.isShowing());
    }
}
