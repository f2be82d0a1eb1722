/*
 * Follows a credit challenge from the exercise tab. The data tab opens the challenge list, and a
 * row opens the detail screen for a result. Paying in the dialog must turn the join button into a
 * disabled 已参加 and return RESULT_OK. The same list's records entry then opens the user's records,
 * where the joined challenge shows as joined and lists a member. It also counts down the time left
 * before the challenge starts.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Join a credit challenge from the list and find it among my challenge records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ChallengeJobTest {

    @Test
    public void joinACreditChallengeAndSeeTheRecord() throws Exception {
        MainActivity main = TrainTests.openExerciseTab("13800000003");
        View root = main.getWindow().getDecorView();
        TrainTests.waitText(root, "数据").performClick();
        TrainTests.waitText(root, "挑战赛").performClick();
        // The list screen is built from the exact intent the main activity started, so it gets
        // whatever extras the dashboard passed.
        ChallengeActivity list = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        View listRoot = list.getWindow().getDecorView();
        ((View) TrainTests.waitText(listRoot, "七日燃脂挑战").getParent()).performClick();
        // The detail screen is started for a result, so its request is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

        ChallengeDetailActivity detail = Robolectric.buildActivity(ChallengeDetailActivity.class, open).setup().visible().get();
        // This challenge shows a bare amount, unlike the balance-paid one whose text carries a
        // label.
        assertEquals("20", ((TextView) detail.findViewById(R.id.momeyTv)).getText().toString());
        detail.findViewById(R.id.joinTv).performClick();
        TrainTests.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rewardTv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rewardTv).performClick();
        TextView join = detail.findViewById(R.id.joinTv);
        // Joining completes asynchronously, so the button text is polled before checking that the
        // button was disabled.
        TrainTests.until(() -> "已参加".contentEquals(join.getText()));
        assertFalse(join.isEnabled());
        detail.onBackPressed();
        // The result code on back press is how the list screen that started the detail for a
        // result learns of the join.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The records entry is on the list screen, which stays alive behind the finished detail
        // screen.
        TrainTests.find(listRoot, "参赛记录").performClick();
        ChallengeRecordActivity records = Robolectric.buildActivity(ChallengeRecordActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        ((View) TrainTests.waitText(records.getWindow().getDecorView(), "七日燃脂挑战").getParent()).performClick();
        MyChallengeDetailActivity mine = Robolectric.buildActivity(MyChallengeDetailActivity.class, shadowOf(records).getNextStartedActivity()).setup().visible().get();
        TextView state = mine.findViewById(R.id.joinTv);
        TrainTests.until(() -> "已参与".contentEquals(state.getText()));
        TrainTests.waitText(mine.getWindow().getDecorView(), "小红");
        // sign-up is open until the challenge begins tomorrow: the time left counts down
        TextView left = mine.findViewById(R.id.countdown_tv);
        // The countdown rewrites its text on the main looper; text that mentions seconds shows the
        // timer is running.
        TrainTests.until(() -> left.getText().toString().contains("秒"));
    }
}
