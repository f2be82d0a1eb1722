package com.alnolin.train.activity;

import android.view.View;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;

/** Race on a preset map route: join the room over the socket and send our position to the other racers. */
@RunWith(RobolectricTestRunner.class)
public class MapRaceJobTest {

    @Test
    public void joinedRacerSendsPositionsAlongTheRoute() throws Exception {
        // a newly registered user: the join message carries the new account's sex
        AccountSteps.newUserLoggedIn();
        DeviceSteps.Racer other = DeviceSteps.Racer.join("259", "");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        View root = DeviceSteps.treadmillModes(treadmill);
        ((View) TrainTests.waitText(root, "地图跑").getParent()).performClick();
        ((View) TrainTests.waitText(root, "线路竞赛").getParent()).performClick();
        ((View) TrainTests.waitText(root, "西湖环线    杭州").getParent().getParent()).performClick();

        // the room answers, and the map of the route opens
        TrainTests.waitText(root, "场景体验—西湖环线  杭州");
        other.waitFor("\"type\":7");   // we joined

        TrainTests.waitText(root, "开始").performClick();
        root.findViewById(R.id.speedAdd).performClick();
        idle(11);
        String position = other.waitFor("\"type\":5");
        JSONObject msg = new JSONObject(position).getJSONObject("msg");
        assertEquals(LoginManager.getInstance().getPref("user_id"), new JSONObject(position).getJSONObject("gameUser").getString("user_id"));
        assertEquals(30.259, Double.parseDouble(msg.getString("x")), 0.05);     // on the West Lake loop
    }
}
