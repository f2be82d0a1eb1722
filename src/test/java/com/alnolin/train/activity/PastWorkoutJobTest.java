/*
 * Logs in, reports one workout through ApiClient and waits for its callback, then opens the
 * exercise tab's data feed and taps three entries in turn. Each tap is checked through the intent
 * it started. The machine entry must start SprotsDetailActivity. The outdoor run and walk intents
 * are each built into a RunEndActivity whose text fields are compared. The run card then takes the
 * screenshot and share taps.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A past workout of the dashboard feed opens with its figures, is saved as a picture and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PastWorkoutJobTest {

    @Test
    public void openSaveAndShareAPastRun() throws Exception {
        TrainTests.login("13800000001");
        // A one-element array lets the callback lambda set a flag that until polls, since a plain
        // local variable cannot be changed from inside a lambda.
        boolean[] reported = {false};
        ApiClient.getInstance().reportSport("reportSport", "3", "1200", "90", "1500", "45", "2100", "", r -> reported[0] = true);
        TrainTests.until(() -> reported[0]);
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        View root = main.getWindow().getDecorView();
        TrainTests.waitText(root, "数据").performClick();
        // a machine workout opens its detail, an outdoor run its map card
        TrainTests.up(TrainTests.waitText(root, "智能跑步机"), R.id.root).performClick();
        // getNextStartedActivity removes the intent it returns, so each read here belongs to the
        // tap just before it and must come before the next tap.
        assertEquals(SprotsDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TrainTests.up(TrainTests.waitText(root, "户外跑步"), R.id.root).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Unlike the walk card below, this card is made visible, and it is the one that later
        // takes the screenshot and share taps.
        RunEndActivity card = Robolectric.buildActivity(RunEndActivity.class, open).setup().visible().get();
        assertEquals("5.00", ((TextView) card.findViewById(R.id.distanceTv)).getText().toString());
        assertEquals("00:30:00", ((TextView) card.findViewById(R.id.timeTv)).getText().toString());
        TrainTests.up(TrainTests.waitText(root, "户外步行"), R.id.root).performClick();
        RunEndActivity walk = Robolectric.buildActivity(RunEndActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("2100", ((TextView) walk.findViewById(R.id.numTv)).getText().toString());

        card.findViewById(R.id.screenshotIv).performClick();
        // The save is judged only by the latest toast text, and the share tap by the latest popup
        // window showing.
        assertEquals("图片已经保存", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.shareIv).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
