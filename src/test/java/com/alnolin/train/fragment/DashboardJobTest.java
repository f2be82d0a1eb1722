package com.alnolin.train.fragment;

import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.alnolin.train.activity.DeviceSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.band.Wristband;

import static org.junit.Assert.assertEquals;

/** Today's dashboard on the Exercise tab, with the live heart rate of the band. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DashboardJobTest {

    @Test
    public void showsTodayTheFeedAndTheBandHeartRate() throws Exception {
        View root = TrainTests.openExerciseTab("13800000001").getWindow().getDecorView();
        TrainTests.waitText(root, "数据").performClick();
        // the feed: the user's own outdoor run and machine workout
        TrainTests.waitText(root, "户外跑步");
        TrainTests.waitText(root, "智能跑步机");
        TextView kcal = root.findViewById(R.id.kcalTv);
        assertEquals(LoginManager.getInstance().getPref("today_calorie"), kcal.getText().toString());

        Wristband band = DeviceSteps.band(true);
        band.heartRate = 88;
        band.sendLiveHeartRate();
        TrainTests.waitText(root, "88");
        // a pull on the feed also syncs the band's day totals and uploads its steps
        band.steps = 4321;
        ((UniversalListView) root.findViewById(R.id.recycleView)).reload();
        TrainTests.waitText(root, "4321");
    }
}
