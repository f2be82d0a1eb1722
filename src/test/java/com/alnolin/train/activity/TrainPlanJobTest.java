/*
 * Walks the training plan flow across screens that Robolectric does not launch by itself. Each
 * next screen is built by hand from the intent the previous one started. A friend picked for
 * result is handed back with receiveResult. The first test checks that a plan needs a start day,
 * then starts it with one friend, who appears as invited. The second creates a plan directly
 * through the API. It then cancels the upload-to-treadmill dialog on a day and checks that no
 * toast follows.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pick a plan on the Exercise tab, a start day and a friend, and start it together. */
@RunWith(RobolectricTestRunner.class)
public class TrainPlanJobTest {

    @Test
    public void startAPlanWithAFriend() throws Exception {
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        View root = main.getWindow().getDecorView();
        // up climbs from the plan's title text to the enclosing list item with that id, which is
        // the clickable view.
        TrainTests.up(TrainTests.waitText(root, "三天燃脂跑"), R.id.itmeView).performClick();
        TrainDetailActivity plan = Robolectric.buildActivity(TrainDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // Clicked so the day rows with their equipment appear.
        plan.findViewById(R.id.detailLayout).performClick();
        View day1 = (View) TrainTests.waitText(plan.getWindow().getDecorView(), "慢跑20分钟").getParent();
        assertEquals(1, ((ViewGroup) day1.findViewById(R.id.ll_equs)).getChildCount());   // one row per machine

        // without a start day the plan is not created
        plan.findViewById(R.id.joinTv).performClick();
        // Joining first, with no start day, only shows this toast and starts nothing.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        plan.findViewById(R.id.startTime).performClick();
        // Confirming the date dialog without change picks its default day.
        ShadowDialog.getLatestDialog().findViewById(com.alnolin.commonbase.R.id.confirmTv).performClick();

        plan.findViewById(R.id.addTv).performClick();
        Intent pick = shadowOf(plan).getNextStartedActivityForResult().intent;
        AddTrainFriendActivity friends = Robolectric.buildActivity(AddTrainFriendActivity.class, pick).setup().visible().get();
        TrainTests.up(TrainTests.waitText(friends.getWindow().getDecorView(), "李教练"), R.id.itemView).performClick();
        friends.findViewById(com.alnolin.commonbase.R.id.NavBar_RightText).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        // The friend list's result is passed back by hand, since the activities are not linked.
        shadowOf(plan).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        // The grid now holds the single picked friend.
        assertEquals(1, ((GridView) plan.findViewById(R.id.gridView)).getAdapter().getCount());

        plan.findViewById(R.id.joinTv).performClick();
        // Joining closes the plan screen once the plan is created, and only then is the next
        // screen's intent ready.
        TrainTests.until(plan::isFinishing);
        MyTrainDetailActivity mine = Robolectric.buildActivity(MyTrainDetailActivity.class, shadowOf(plan).getNextStartedActivity()).setup().visible().get();
        View page = mine.getWindow().getDecorView();
        TrainTests.waitText(page, "三天燃脂跑");
        View friend = (View) TrainTests.waitText(page, "李教练").getParent();
        assertEquals("邀请中", TrainTests.find(friend, "邀请中").getText().toString());
    }

    @Test
    public void cancellingTheUploadToTheTreadmillDoesNothing() throws Exception {
        TrainTests.login("13800000001");
        ApiResult[] made = {null};
        // The plan is created through the API with today's date, and the callback stores the reply
        // in the array slot.
        ApiClient.getInstance().createTrain("createTrain", "1", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "", r -> made[0] = r);
        TrainTests.until(() -> made[0] != null);
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("utrain_id", MapUtils.getString(made[0].getResultMap(), "utrain_id"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyTrainDetailActivity.class).putExtra("intent_bean", bean);
        MyTrainDetailActivity mine = Robolectric.buildActivity(MyTrainDetailActivity.class, open).setup().visible().get();
        TrainTests.waitText(mine.getWindow().getDecorView(), "三天燃脂跑");
        mine.findViewById(R.id.detailLayout).performClick();
        View day1 = (View) TrainTests.waitText(mine.getWindow().getDecorView(), "慢跑20分钟").getParent();
        day1.findViewById(R.id.complenteIv).performClick();
        // Cleared so only toasts after the cancel choice can be seen.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(com.alnolin.commonbase.R.id.MessageDialog_LeftBtn).performClick();
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of real time give any background lookup the chance to finish and toast
        // before the check.
        TrainTests.until(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());   // no device lookup, no "bind a device" toast
    }
}
