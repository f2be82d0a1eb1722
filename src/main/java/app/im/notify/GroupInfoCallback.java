/*
 * Builds a group message notification once the group's details arrive and hands it to
 * NotifyContent.post.
 */
package app.im.notify;

import android.util.Log;

import app.chat.message.ChatMessage;

import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.List;

/**
 * Group message notification: titled with the group's name, text "sender: summary".
 */
class GroupInfoCallback implements TIMValueCallBack<List<TIMGroupDetailInfo>> {
    private final NotificationHelper helper;
    private final ChatMessage message;

    GroupInfoCallback(NotificationHelper helper, ChatMessage message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public void onError(int code, String desc) {
        // A failed lookup only logs, so no notification is shown.
        Log.w("NotificationHelper", "group info failed: " + code + " " + desc);
    }

    @Override
    public void onSuccess(List<TIMGroupDetailInfo> list) {
        // An empty result uses the conversation's peer id as the title.
        String title = list.isEmpty() ? message.getMessage().getConversation().getPeer() : list.get(0).getGroupName();
        String text = message.getMessageText();
        // Empty text is passed on unchanged so post drops it. Otherwise the sender is prefixed, as
        // in "Sam: [图片]".
        NotifyContent.post(helper, message, title, text.isEmpty() ? text : NotifyContent.senderName(message) + ": " + text);
    }
}
