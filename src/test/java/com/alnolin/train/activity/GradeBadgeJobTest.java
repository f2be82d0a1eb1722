package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: from the dashboard header to the level table and the badges. */
@RunWith(RobolectricTestRunner.class)
public class GradeBadgeJobTest {

    @Test
    public void levelTableAndBadges() throws Exception {
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        View root = main.getWindow().getDecorView();
        TrainTests.waitText(root, "数据").performClick();
        TrainTests.waitText(root, "等级").performClick();
        Intent grades = shadowOf(main).getNextStartedActivity();
        GradeActivity table = Robolectric.buildActivity(GradeActivity.class, grades).setup().visible().get();
        TrainTests.waitText(table.getWindow().getDecorView(), "LV3 进阶");
        TrainTests.waitText(table.getWindow().getDecorView(), "累计消耗5000千卡");

        TrainTests.find(root, "勋章").performClick();
        Intent badges = shadowOf(main).getNextStartedActivity();
        assertEquals("com.alnolin.mine.ui.activity.BadgeActivity", badges.getComponent().getClassName());
        assertEquals(LoginManager.getInstance().getPref("icon_url"), badges.getStringExtra("intent_bean"));
    }
}
