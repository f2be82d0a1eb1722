/*
 * Rides to a distance goal on the outdoor screen while recording each voice prompt the media
 * player is given. The mp3 assets are first mapped from their offset in the app package to their
 * name, so the played sources can be compared by name. The test picks the goal, lets the countdown
 * pass, and starts the ride screen from the countdown's intent. It then feeds GPS fixes, with a
 * pause and resume partway through. Last, it polls the backend until the newest workout is a ride
 * long enough and with an uploaded map picture.
 */
package com.alnolin.train.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.alnolin.train.activity.ChangTargetActivity;
import com.alnolin.train.activity.RuningActivity;
import com.alnolin.train.activity.StartRunDownActivity;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An outdoor ride with a distance goal, followed on the map with voice prompts and reported when done. */
@RunWith(RobolectricTestRunner.class)
public class OutdoorRideJobTest {

    @Test
    public void rideToTheDistanceGoalIsReported() throws Exception {
        // the voice prompts, each known by its place in the app's package
        Map<Long, String> assets = new HashMap<>();
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("")) {
            if (name.endsWith(".mp3")) {
                try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(name)) {
                    // The player only sees a descriptor and an offset, so the offset is what tells
                    // the prompts apart.
                    assets.put(fd.getStartOffset(), name);
                }
            }
        }
        // Turns each played descriptor and offset back into the asset's name, so the played list
        // compares by name.
        DataSource.setFileDescriptorTransform((fd, offset) -> assets.get(offset));
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every source handed to the player is recorded, in order, for the prompt checks
            // below.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        View root = main.getWindow().getDecorView();
        TrainTests.waitText(root, "骑行").performClick();
        TrainTests.find(root, "运动目标").performClick();
        Intent goal = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangTargetActivity.class.getName(), goal.getComponent().getClassName());

        ChangTargetActivity target = Robolectric.buildActivity(ChangTargetActivity.class, goal).setup().get();
        // Chooses the distance goal before starting.
        target.findViewById(R.id.distanceRb).performClick();
        target.findViewById(R.id.startTv).performClick();
        Intent down = shadowOf(target).getNextStartedActivity();
        StartRunDownActivity countdown = Robolectric.buildActivity(StartRunDownActivity.class, down).setup().get();
        // Five seconds let the countdown finish and start the ride screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent run = shadowOf(countdown).getNextStartedActivity();
        assertEquals(2, run.getIntExtra("intent_int", -1));
        assertEquals(1, run.getIntExtra("intent_bean", -1));
        // The goal 5 travels as text and is checked at the end as at least 5000 metres.
        assertEquals("5", run.getStringExtra("intent_string"));

        // Granted before the ride screen starts, so it can register for GPS updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RuningActivity riding = Robolectric.buildActivity(RuningActivity.class, run).setup().visible().get();
        LocationManager lm = (LocationManager) riding.getSystemService(Context.LOCATION_SERVICE);
        // ten GPS fixes 0.009° (about 1 km) apart at 20 m/s; the first two are dropped
        for (int i = 0; i < 10; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(22.50 + 0.009 * i);
            fix.setLongitude(114.05);
            fix.setSpeed(20);
            fix.setAccuracy(5);
            // Fix times step by 3 s, matching the 3 s of looper time idled after each one.
            fix.setTime(System.currentTimeMillis() + i * 3000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // A pause and resume in mid-ride makes the pause prompt play.
            if (i == 5) {
                View figures = riding.getSupportFragmentManager().findFragmentByTag(RuningFragment.TAG).getView();
                figures.findViewById(R.id.pauseTv).performClick();
                figures.findViewById(R.id.resumeTv).performClick();
            }
        }
        assertTrue(played.contains(DataSource.toDataSource("sprots_start.mp3")));
        assertTrue(played.contains(DataSource.toDataSource("sport_bike_2.mp3")));
        assertTrue(played.contains(DataSource.toDataSource("sports_pause.mp3")));
        // the goal is met: the finished ride is shown and, after the map upload, reported
        View card = riding.findViewById(R.id.endView);
        TrainTests.until(() -> card.getVisibility() == View.VISIBLE);
        Map<String, Object> ride = waitForRide();
        // The eight kept fixes span about 7 km, above the 5 km goal.
        assertTrue(Integer.parseInt(MapUtils.getString(ride, "distance")) >= 5000);
        // The pic/ prefix shows the map picture was uploaded before the ride was reported.
        assertTrue(MapUtils.getString(ride, "pic_url").startsWith("pic/"));
    }

    /** The user's newest workout once the ride (type 4) has been reported. */
    private static Map<String, Object> waitForRide() throws InterruptedException {
        // An array slot lets the polling lambda hand the row back.
        Map<String, Object>[] found = new Map[1];
        TrainTests.until(() -> {
            ApiResult[] answer = {null};
            // Each poll sends a fresh request and waits for its reply.
            ApiClient.getInstance().request("list", "https://api.fitness-app.example/app/index/getSportlist",
                    ApiClient.getInstance().createTokenTenParams(), answer2 -> answer[0] = answer2);
            try {
                TrainTests.until(() -> answer[0] != null);
            } catch (InterruptedException e) {
                // Interruption counts as a failed poll, so the outer wait tries again.
                return false;
            }
            List<Map<String, Object>> rows = MapUtils.getList(answer[0].getResultMap(), "sportList");
            found[0] = rows.isEmpty() ? null : rows.get(0);
            // Polling ends only when the newest row is a ride.
            return found[0] != null && "4".equals(MapUtils.getString(found[0], "type"));
        });
        return found[0];
    }
}
