package com.alnolin.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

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
import static org.robolectric.Shadows.shadowOf;

/** Job 17: pick a plan on the Exercise tab, a start day and a friend, and start it together. */
@RunWith(RobolectricTestRunner.class)
public class TrainPlanJobTest {

    @Test
    public void startAPlanWithAFriend() throws Exception {
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        View root = main.getWindow().getDecorView();
        TrainTests.up(TrainTests.waitText(root, "三天燃脂跑"), R.id.itmeView).performClick();
        TrainDetailActivity plan = Robolectric.buildActivity(TrainDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        plan.findViewById(R.id.detailLayout).performClick();
        View day1 = (View) TrainTests.waitText(plan.getWindow().getDecorView(), "慢跑20分钟").getParent();
        assertEquals(1, ((ViewGroup) day1.findViewById(R.id.ll_equs)).getChildCount());   // one row per machine

        // without a start day the plan is not created
        plan.findViewById(R.id.joinTv).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        plan.findViewById(R.id.startTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.alnolin.commonbase.R.id.confirmTv).performClick();

        plan.findViewById(R.id.addTv).performClick();
        Intent pick = shadowOf(plan).getNextStartedActivityForResult().intent;
        AddTrainFriendActivity friends = Robolectric.buildActivity(AddTrainFriendActivity.class, pick).setup().visible().get();
        TrainTests.up(TrainTests.waitText(friends.getWindow().getDecorView(), "李教练"), R.id.itemView).performClick();
        friends.findViewById(com.alnolin.commonbase.R.id.NavBar_RightText).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        shadowOf(plan).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        assertEquals(1, ((GridView) plan.findViewById(R.id.gridView)).getAdapter().getCount());

        plan.findViewById(R.id.joinTv).performClick();
        TrainTests.until(plan::isFinishing);
        MyTrainDetailActivity mine = Robolectric.buildActivity(MyTrainDetailActivity.class, shadowOf(plan).getNextStartedActivity()).setup().visible().get();
        View page = mine.getWindow().getDecorView();
        TrainTests.waitText(page, "三天燃脂跑");
        View friend = (View) TrainTests.waitText(page, "李教练").getParent();
        assertEquals("邀请中", TrainTests.find(friend, "邀请中").getText().toString());
    }
}
