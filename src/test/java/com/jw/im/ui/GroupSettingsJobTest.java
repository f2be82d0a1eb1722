/*
 * Follows one group from creation to departure across accounts by calling LiveTests.login before
 * each account's steps. The owner creates a group that needs approval, a second account applies,
 * and the owner approves from the message centre and greets the new member. The member reads the
 * greeting, answers one-to-one, mutes the group, sees that the next group message arrives flagged
 * as not received, and leaves. The group id travels between steps in a one-element array set by an
 * API callback. Every cross-thread result is awaited with TestBackend.idleUntil or
 * LiveTests.waitText before the next step uses it.
 */
package com.jw.im.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.cricle.activity.AddGroupActivity;
import com.alnolin.live.LiveTests;
import com.alnolin.mine.ui.activity.MessageActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.util.MapUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.qcloud.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join requests handled by the owner, chatting in the group, a member's group settings, leaving the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsJobTest {

    @Test
    public void approveARequestChatThenMuteAndLeave() throws Exception {
        // the coach makes a group that needs his approval
        LiveTests.login("13800000002");
        // A one-element array lets the callback lambda store the id, since a lambda can only
        // capture effectively final locals.
        String[] group = {null};
        // The callback reads "group_id" from the result map, and the wait below polls until it is
        // set.
        ApiClient.getInstance().applyChatroom("applyChatroom", "晨跑小分队", "", "2", "每天六点", 0,
                r -> group[0] = MapUtils.getString(r.getResultMap(), "group_id"));
        TestBackend.idleUntil(() -> group[0] != null);

        // 小红 applies
        LiveTests.login("13800000003");
        // The group id is passed as "intent_string", so the join screen loads that group.
        Intent apply = new Intent(RuntimeEnvironment.getApplication(), AddGroupActivity.class).putExtra("intent_string", group[0]);
        AddGroupActivity join = Robolectric.buildActivity(AddGroupActivity.class, apply).setup().get();
        // The apply form becomes visible only once the group has loaded, so typing must wait for
        // it.
        TestBackend.idleUntil(() -> join.findViewById(com.alnolin.cricle.R.id.applyLayout).getVisibility() == View.VISIBLE);
        ((EditText) join.findViewById(com.alnolin.cricle.R.id.applyTv)).setText("我想一起晨跑");
        join.findViewById(com.alnolin.cricle.R.id.submitTv).performClick();
        TestBackend.idleUntil(() -> "入群申请已提交，等待管理员通过".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // the coach accepts it from the message centre; the group tells of the new member, and he greets her
        LiveTests.login("13800000002");
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        View centreRoot = centre.getWindow().getDecorView();
        TestBackend.idleUntil(() -> {
            // the list is refreshed half a second after the join requests are in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !LiveTests.withText(centreRoot, "群管理通知").isEmpty();
        });
        View entry = LiveTests.withText(centreRoot, "群管理通知").get(0);
        ListView list = centre.findViewById(R.id.list);
        int at = list.getPositionForView(entry);
        // The entry's adapter position is turned into a child index by subtracting the first
        // visible position, as in the chat tests.
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
        GroupManageMessageActivity requests = Robolectric.buildActivity(GroupManageMessageActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().visible().get();
        View root = requests.getWindow().getDecorView();
        LiveTests.waitText(root, "我想一起晨跑");
        // waitText returns the matching view, so the accept button is clicked once it appears. The
        // label then changes to the accepted text.
        LiveTests.waitText(root, "同意").performClick();
        LiveTests.waitText(root, "已同意");
        // The same group intent is used for the owner's chat and, later, the member's.
        Intent groupChat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", group[0]).putExtra("type", TIMConversationType.Group).putExtra("name", "晨跑小分队");
        ChatActivity coachChat = Robolectric.buildActivity(ChatActivity.class, groupChat).setup().visible().get();
        // A system row announcing the new member must appear before the greeting is sent.
        LiveTests.waitText(coachChat.getWindow().getDecorView(), "小红 加入了群聊");
        ((EditText) coachChat.findViewById(R.id.chat_input_text)).setText("欢迎小红");
        coachChat.findViewById(R.id.chat_input_send).performClick();
        LiveTests.waitText(coachChat.getWindow().getDecorView(), "欢迎小红");

        // 小红 is in the IM group and sees the greeting under the coach's name
        LiveTests.login("13800000003");
        // The approval must have added the member to the IM group itself, not just to the
        // backend's records.
        assertTrue(LiveTests.imMember(group[0]));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, groupChat).setup().visible().get();
        LiveTests.waitText(chat.getWindow().getDecorView(), "欢迎小红");
        // The greeting must show together with its sender's display name.
        LiveTests.waitText(chat.getWindow().getDecorView(), "李教练");

        // and answers him one-to-one
        Intent direct = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "2").putExtra("type", TIMConversationType.C2C).putExtra("name", "李教练");
        ChatActivity toCoach = Robolectric.buildActivity(ChatActivity.class, direct).setup().visible().get();
        ((EditText) toCoach.findViewById(R.id.chat_input_text)).setText("收到，明早见");
        toCoach.findViewById(R.id.chat_input_send).performClick();
        LiveTests.waitText(toCoach.getWindow().getDecorView(), "收到，明早见");

        // she turns the group's notices off: what the group says next reaches her muted
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class).putExtra("identify", group[0]);
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class, settings).setup().visible().get();
        LiveTests.waitText(profile.getWindow().getDecorView(), "晨跑小分队");
        profile.findViewById(R.id.notifyTv).performClick();
        // The private field receiveNotice is read by reflection and unboxed, so a null value would
        // throw rather than keep the wait going.
        TestBackend.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(profile, "receiveNotice"));
        List<TIMMessage> arrived = new ArrayList<>();
        TIMMessageListener listener = msgs -> {
            arrived.addAll(msgs);
            return false;
        };
        // The listener is added before the send so it cannot miss the message, and removed right
        // after so it does not collect messages in later steps.
        TIMManager.getInstance().addMessageListener(listener);
        LiveTests.sendAs("2", TIMConversationType.Group, group[0], LiveTests.textMessage("明早六点集合"));
        TestBackend.idleUntil(() -> !arrived.isEmpty());
        TIMManager.getInstance().removeMessageListener(listener);
        // The first message to arrive must carry NotReceive, which shows that the mute reached the
        // IM layer.
        assertEquals(TIMGroupReceiveMessageOpt.NotReceive, arrived.get(0).getRecvFlag());

        // then she leaves
        profile.findViewById(R.id.delTv).performClick();
        // Leaving asks for confirmation, and the right-hand button of the latest dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(com.alnolin.commonbase.R.id.MessageDialog_RightBtn).performClick();
        TestBackend.idleUntil(profile::isFinishing);
        assertEquals("您已退出群组", ShadowToast.getTextOfLatestToast());
        // After leaving, the account must no longer be a member of the IM group.
        assertFalse(LiveTests.imMember(group[0]));

        // the coach's message centre shows her answer under her name
        LiveTests.login("13800000002");
        // A freshly built message centre for the owner must list the member's one-to-one answer
        // under her name.
        View inbox = Robolectric.buildActivity(MessageActivity.class).setup().visible().get().getWindow().getDecorView();
        LiveTests.waitText(inbox, "收到，明早见");
        LiveTests.waitText(inbox, "小红");
    }
}
