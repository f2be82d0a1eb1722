/*
 * Follows the dashboard header of the exercise tab to three screens. The level table must show a
 * level name and its calorie threshold. The badge entry must start the badge screen with the
 * user's icon_url preference as its extra. A new user who reports one large workout must be first
 * in the ranking, showing that figure.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.alnolin.mine.ui.activity.RankingListActivity;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From the dashboard header to the level table, the badges and the ranking. */
@RunWith(RobolectricTestRunner.class)
public class GradeBadgeJobTest {

    @Test
    public void levelTableAndBadges() throws Exception {
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        View root = main.getWindow().getDecorView();
        TrainTests.waitText(root, "数据").performClick();
        TrainTests.waitText(root, "等级").performClick();
        // getNextStartedActivity reads the level screen's intent, which is then used to build it.
        Intent grades = shadowOf(main).getNextStartedActivity();
        GradeActivity table = Robolectric.buildActivity(GradeActivity.class, grades).setup().visible().get();
        TrainTests.waitText(table.getWindow().getDecorView(), "LV3 进阶");
        TrainTests.waitText(table.getWindow().getDecorView(), "累计消耗5000千卡");

        // find is used on the main screen, whose dashboard stays laid out behind the level table.
        TrainTests.find(root, "勋章").performClick();
        Intent badges = shadowOf(main).getNextStartedActivity();
        // The badge screen lives in another module, so the intent is checked by class name.
        assertEquals("com.alnolin.mine.ui.activity.BadgeActivity", badges.getComponent().getClassName());
        // The extra must equal the icon_url preference held by LoginManager after login.
        assertEquals(LoginManager.getInstance().getPref("icon_url"), badges.getStringExtra("intent_bean"));
    }

    @Test
    public void theRankingShowsMyPlace() throws Exception {
        // A new user starts with no workouts, so the single report below decides their place and
        // figure.
        String phone = AccountSteps.newUserLoggedIn();
        boolean[] reported = {false};
        // The fourth argument, 99999, is the figure the ranking must show below as this user's own
        // total.
        ApiClient.getInstance().reportSport("reportSport", "2", "600", "99999", "1000", "60", "1300", "", r -> reported[0] = true);
        TrainTests.until(() -> reported[0]);
        MainActivity main = TrainTests.openExerciseTab(phone);
        View root = main.getWindow().getDecorView();
        TrainTests.waitText(root, "数据").performClick();
        TrainTests.waitText(root, "排行榜").performClick();
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        TextView place = ranking.findViewById(R.id.numMeTv);
        // The ranking loads asynchronously; polling for place 1 waits until the list including the
        // report is shown.
        TrainTests.until(() -> "1".contentEquals(place.getText()));
        assertEquals("99999", ((TextView) ranking.findViewById(R.id.kcalMeNum)).getText().toString());
    }
}
