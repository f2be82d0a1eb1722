/*
 * Runs the group screens against the test backend and IM service as two logged-in users. The first
 * test finds a group row by its name in the group list, joins through the row's detail screen, and
 * checks that the chat intent targets an IM group that now has the user as a member. The second
 * test checks that creation rejects a missing name and then a missing type, picks a type from the
 * popup menu once the types have loaded, and checks the created room and its IM group.
 */
package com.alnolin.cricle.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnolin.commonbase.support.PopupMenu;
import com.alnolin.cricle.R;
import com.alnolin.live.LiveTests;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.cyrenex.app.TestBackend;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the groups, join one, create one. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobTest {

    @Test
    public void joinAGroupFromTheList() throws Exception {
        LiveTests.login("13800000001");
        Intent all = new Intent(RuntimeEnvironment.getApplication(), MyGroupsActivity.class).putExtra("intent_int", 1);
        // visible() attaches and lays out the window, so the list's rows exist as child views that
        // waitText can walk.
        MyGroupsActivity groups = Robolectric.buildActivity(MyGroupsActivity.class, all).setup().visible().get();
        View root = groups.getWindow().getDecorView();
        // Polls until the backend's list has been drawn, returning the view holding the name.
        View row = LiveTests.waitText(root, "李教练减脂群");
        // Climbs from the name text through its parents to the row root, so the row's other views
        // and its click handler can be reached.
        while (row.getId() != R.id.layout) {
            row = (View) row.getParent();
        }
        assertEquals("加入群聊", ((android.widget.TextView) row.findViewById(R.id.addTv)).getText().toString());
        // Robolectric records started activities without launching them, so the join screen is
        // built by hand from the recorded intent.
        row.performClick();
        Intent detail = shadowOf(groups).getNextStartedActivity();
        AddGroupActivity join = Robolectric.buildActivity(AddGroupActivity.class, detail).setup().get();
        join.findViewById(R.id.submitTv).performClick();
        // The join reply is asynchronous; peek waits without taking the intent, which the next
        // line then consumes.
        TestBackend.idleUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent chat = shadowOf(join).getNextStartedActivity();
        assertEquals(ChatLiveActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TIMConversationType.Group, chat.getSerializableExtra("type"));
        String group = chat.getStringExtra("identify");
        // the IM group has the new member, and the list shows the group as joined
        assertTrue(LiveTests.imMember(group));
        // The list must refresh on its own to show the joined state.
        LiveTests.waitText(root, "点击进入");
    }

    @Test
    public void createAGroupNeedsANameAndAType() throws Exception {
        LiveTests.login("13800000002");
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().visible().get();
        // Validation runs in order: with both fields empty, only the name message appears.
        create.findViewById(R.id.submitTv).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.nameTv)).setText("周末骑行团");
        create.findViewById(R.id.submitTv).performClick();
        assertEquals("请选择群组类型", ShadowToast.getTextOfLatestToast());
        // The types load from the backend, and the menu has nothing to pick until groupTypes, read
        // by reflection, is non-empty.
        TestBackend.idleUntil(() -> !((java.util.List) ReflectionHelpers.getField(create, "groupTypes")).isEmpty());
        create.findViewById(R.id.typeTv).performClick();
        // The popup is held in a static field of PopupMenu, so it is read from there to reach its
        // ListView.
        PopupWindow menu = ReflectionHelpers.getStaticField(PopupMenu.class, "popupWindow");
        ListView types = menu.getContentView().findViewById(com.alnolin.commonbase.R.id.lv_dialog);
        // Fires the list's item listener at position 0 with a null view and id 0, choosing the
        // first type.
        types.performItemClick(null, 0, 0);
        create.findViewById(R.id.submitTv).performClick();
        // Creation is asynchronous; the started screen marks its completion.
        TestBackend.idleUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent state = shadowOf(create).getNextStartedActivity();
        assertEquals(GroupStateActivity.class.getName(), state.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Map<String, Object> room = (Map<String, Object>) state.getSerializableExtra("intent_bean");
        assertEquals("周末骑行团", room.get("room_name"));
        // the new room has its IM group, with the coach in it
        assertTrue(LiveTests.imMember(String.valueOf(room.get("group_id"))));
    }
}
