package com.alnolin.train.activity;

import android.view.View;
import android.widget.TextView;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 13: other users' recent outdoor workouts. */
@RunWith(RobolectricTestRunner.class)
public class RecentOutdoorJobTest {

    @Test
    public void listsOthersOutdoorWorkouts() throws Exception {
        TrainTests.login("13800000001");
        RecentlyRunListActivity screen = Robolectric.buildActivity(RecentlyRunListActivity.class).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        // user 3 rode 12 km in 40 minutes
        View row = (View) TrainTests.waitText(root, "户外骑行").getParent().getParent();
        assertEquals("小红", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("12.00km", ((TextView) row.findViewById(R.id.distanceTv)).getText().toString());
        assertEquals("00:40:00", ((TextView) row.findViewById(R.id.timeTv)).getText().toString());
    }
}
