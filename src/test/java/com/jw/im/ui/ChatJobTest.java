/*
 * Exercises the IM screens with the accounts and messaging provided by LiveTests. A user logs in
 * and opens ChatActivity with an intent that names the peer or group ("identify"), the
 * conversation type and the title. LiveTests.sendAs plays the other side by sending as another
 * account. TestBackend.idleUntil runs the main looper until a condition holds, because answers
 * arrive from other threads. The tests cover sending and receiving, read state on leaving, drafts
 * kept across a pause, a failed send to a group that does not exist, and a renamed user's name
 * reaching another account.
 */
package com.jw.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.live.LiveTests;
import com.alnolin.mine.ui.activity.AccountSteps;
import com.alnolin.mine.ui.activity.EditActivity;
import com.alnolin.mine.ui.activity.MessageActivity;
import com.alnolin.mine.ui.activity.MineDataActivity;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.cyrenex.app.TestBackend;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.qcloud.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.im.notify.NotificationHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @Test
    public void sendAndReceiveText() throws Exception {
        LiveTests.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "3").putExtra("type", TIMConversationType.C2C).putExtra("name", "小红");
        // visible() attaches the window, so the message list is laid out and its rows exist as
        // views for the text search.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        View root = chat.getWindow().getDecorView();
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText("一起跑步吗");
        chat.findViewById(R.id.chat_input_send).performClick();
        LiveTests.waitText(root, "一起跑步吗");
        // A successful send empties the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_text)).getText().toString());

        // the peer answers from her phone
        LiveTests.sendAs("3", TIMConversationType.C2C, "1", LiveTests.textMessage("好呀，六点见"));
        // The peer's answer must show in the same open chat without reopening it.
        LiveTests.waitText(root, "好呀，六点见");
        // leaving the chat marks it read
        chat.onPause();
        // onPause is called directly rather than through the controller; afterwards the
        // conversation with peer "3" must have zero unread messages.
        assertEquals(0, new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, "3")).getUnreadMessageNum());
    }

    @Test
    public void aNewUserRenamedShowsUnderTheNewNameOnTheOtherPhone() throws Exception {
        AccountSteps.newUserLoggedIn();
        String uid = LoginManager.getInstance().getString("user_id");
        MineDataActivity mine = Robolectric.buildActivity(MineDataActivity.class).setup().get();
        mine.findViewById(com.alnolin.mine.R.id.name).performClick();
        // Tapping the name opens the edit screen for a result, and its intent is reused so the
        // edit screen gets the same extras.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(com.alnolin.mine.R.id.editTv)).setText("夜跑阿杰");
        edit.findViewById(com.alnolin.mine.R.id.NavBar_RightText).performClick();
        // The edit screen finishes only after the save completes, so waiting for isFinishing
        // ensures the backend holds the new name before the other account logs in.
        TestBackend.idleUntil(edit::isFinishing);

        // the other phone: the message's notification, the conversation list and the chat title name him
        LiveTests.login("13800000001");
        // Clearing notifications first means the size of 1 below counts only the notification for
        // this new message.
        NotificationHelper.getInstance().clearNotifications();
        LiveTests.sendAs(uid, TIMConversationType.C2C, "1", LiveTests.textMessage("周末一起跑？"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TestBackend.idleUntil(() -> shadowOf(notifications).size() == 1);
        // The notification with id 1 must carry the new name, a colon, then the message text,
        // which proves the rename reached the other account.
        assertEquals("夜跑阿杰:周末一起跑？", shadowOf(notifications).getNotification(1).tickerText.toString());
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        ListView list = centre.findViewById(R.id.list);
        int row = list.getPositionForView(LiveTests.waitText(list, "夜跑阿杰"));
        // getChildAt takes an index among the laid-out children, not an adapter position. For
        // example, row 5 with first visible position 3 is child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        // The row click starts ChatLiveActivity, which is built from that started intent; the chat
        // title must also show the new name.
        ChatLiveActivity chat = Robolectric.buildActivity(ChatLiveActivity.class, shadowOf(centre).getNextStartedActivity()).setup().visible().get();
        LiveTests.waitText(chat.getWindow().getDecorView(), "夜跑阿杰");
    }

    @Test
    public void unsentTextStaysAsDraft() throws Exception {
        LiveTests.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "2").putExtra("type", TIMConversationType.C2C).putExtra("name", "李教练");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText("明天几点上课");
        // Pausing with unsent text keeps it as a draft, and a second activity built from the same
        // intent shows it again in the input.
        chat.onPause();
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("明天几点上课", ((EditText) again.findViewById(R.id.chat_input_text)).getText().toString());
    }

    @Test
    public void sendingToAGroupThatIsGoneShowsAFailedRow() throws Exception {
        LiveTests.login("13800000001");
        // The id "@grp-gone" names a group the test expects not to exist, so the send must fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "@grp-gone").putExtra("type", TIMConversationType.Group).putExtra("name", "已解散的群");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText("有人吗");
        chat.findViewById(R.id.chat_input_send).performClick();
        LiveTests.waitText(chat.getWindow().getDecorView(), "有人吗");
        // The row appears first, then the error mark becomes visible once the failure comes back
        // from another thread.
        TestBackend.idleUntil(() -> chat.findViewById(R.id.sendError).getVisibility() == View.VISIBLE);
    }
}
