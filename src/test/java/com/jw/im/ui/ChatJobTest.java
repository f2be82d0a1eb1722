package com.jw.im.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alnolin.live.LiveTests;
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

import static org.junit.Assert.assertEquals;

/** Job 44: one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @Test
    public void sendAndReceiveText() throws Exception {
        LiveTests.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "3").putExtra("type", TIMConversationType.C2C).putExtra("name", "小红");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        View root = chat.getWindow().getDecorView();
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText("一起跑步吗");
        chat.findViewById(R.id.chat_input_send).performClick();
        LiveTests.waitText(root, "一起跑步吗");
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_text)).getText().toString());

        // the peer answers from her phone
        LiveTests.sendAs("3", TIMConversationType.C2C, "1", LiveTests.textMessage("好呀，六点见"));
        LiveTests.waitText(root, "好呀，六点见");
        // leaving the chat marks it read
        chat.onPause();
        assertEquals(0, new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, "3")).getUnreadMessageNum());
    }

    @Test
    public void unsentTextStaysAsDraft() throws Exception {
        LiveTests.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "2").putExtra("type", TIMConversationType.C2C).putExtra("name", "李教练");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText("明天几点上课");
        chat.onPause();
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("明天几点上课", ((EditText) again.findViewById(R.id.chat_input_text)).getText().toString());
    }

    @Test
    public void sendingToAGroupThatIsGoneShowsAFailedRow() throws Exception {
        LiveTests.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "@grp-gone").putExtra("type", TIMConversationType.Group).putExtra("name", "已解散的群");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        ((EditText) chat.findViewById(R.id.chat_input_text)).setText("有人吗");
        chat.findViewById(R.id.chat_input_send).performClick();
        LiveTests.waitText(chat.getWindow().getDecorView(), "有人吗");
        TestBackend.idleUntil(() -> chat.findViewById(R.id.sendError).getVisibility() == View.VISIBLE);
    }
}
