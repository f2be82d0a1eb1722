/*
 * Opens the exercise tab, taps the recent-workouts entry and builds RecentlyRunListActivity from
 * the intent that tap started. The cycling row is found by its label, and its name, distance and
 * time fields are checked. A tap on the row's avatar must then start HomepageActivity with the
 * user id as the intent_string extra.
 */
package com.alnolin.train.activity;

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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Other users' recent outdoor workouts, and a tap on one opens the runner's homepage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecentOutdoorJobTest {

    @Test
    public void listsOthersOutdoorWorkouts() throws Exception {
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        TrainTests.find(main.getWindow().getDecorView(), "最近运动").performClick();
        RecentlyRunListActivity screen = Robolectric.buildActivity(RecentlyRunListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // user 3 rode 12 km in 40 minutes
        View row = (View) TrainTests.waitText(screen.getWindow().getDecorView(), "户外骑行").getParent().getParent();
        assertEquals("小红", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        // Distances show two decimals and a km unit, so 12 km reads 12.00km.
        assertEquals("12.00km", ((TextView) row.findViewById(R.id.distanceTv)).getText().toString());
        assertEquals("00:40:00", ((TextView) row.findViewById(R.id.timeTv)).getText().toString());
        row.findViewById(R.id.headIcon).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.alnolin.mine.ui.activity.HomepageActivity", home.getComponent().getClassName());
        // The row's user id 3 travels to the homepage as a string extra.
        assertEquals("3", home.getStringExtra("intent_string"));
    }
}
