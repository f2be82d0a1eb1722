/*
 * Creates a password room from the treadmill mode screen, then looks it up through the backend
 * room list. A second member is then joined over the stubbed socket with the same password. That
 * member's config and figure messages must reach the ranking on screen.
 */
package com.alnolin.train.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alnolin.commonbase.R;
import com.alnolin.train.TrainTests;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.device.FitnessMachine;


/** Create a team room with a password, another member joins and their figures show in the ranking. */
@RunWith(RobolectricTestRunner.class)
public class TeamRoomJobTest {

    @Test
    public void createdRoomShowsTheMemberWhoJoined() throws Exception {
        TrainTests.login("13800000001");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        View root = DeviceSteps.treadmillModes(treadmill);
        ((View) TrainTests.waitText(root, "团队房间").getParent()).performClick();
        TrainTests.waitText(root, "创建房间").performClick();

        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_name)).setText("晨跑团");
        ((EditText) create.findViewById(R.id.et_person)).setText("4");
        ((EditText) create.findViewById(R.id.et_pass)).setText("1234");
        // This button submits the filled form, after which the screen is inside the room.
        create.findViewById(R.id.closeTv).performClick();
        TrainTests.waitText(root, "跑者小明");          // in the room: the ranking lists me

        HashMap<String, Object> query = new HashMap<>();
        query.put("equ_ident", "A4C138000001");
        query.put("equtype_ident", "btMBH1");
        // The room list is queried for the same device and game type as the created room, so its
        // first entry is taken to be that room.
        query.put("gametype_id", 6);
        List<Map<String, Object>> rooms = MapUtils.getList(
                DeviceSteps.fetch("https://api.sportapp.example/sportapp/online/roomList", query), "roomList");
        DeviceSteps.Racer coach = DeviceSteps.Racer.join(MapUtils.getString(rooms.get(0), "gameroom_id"), "1234");
        // Type 7 carries the member's config. Type 5 carries figures, whose z and v show below as
        // distance and speed.
        coach.socket.send("{\"type\":7,\"config\":{\"sex\":1}}");
        coach.socket.send("{\"type\":5,\"x\":\"30\",\"y\":\"1.0\",\"z\":\"1.2\",\"v\":\"8.5\",\"nextIndex\":\"111\"}");
        TrainTests.waitText(root, "李教练");
        TrainTests.waitText(root, " 1.2 km  ");
        // The padded strings are how the ranking formats the sent 1.2 and 8.5.
        TrainTests.waitText(root, " 8.5 km/h");
    }
}
