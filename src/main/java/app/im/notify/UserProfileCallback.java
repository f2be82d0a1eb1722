/*
 * Builds a one-to-one message notification once the sender's profile arrives and hands it to
 * NotifyContent.post.
 */
package app.im.notify;

import android.util.Log;

import app.chat.message.ChatMessage;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

/**
 * One-to-one message notification: titled with the sender's nick name.
 */
class UserProfileCallback implements TIMValueCallBack<List<TIMUserProfile>> {
    private final NotificationHelper helper;
    private final ChatMessage message;

    UserProfileCallback(NotificationHelper helper, ChatMessage message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public void onError(int code, String desc) {
        // A failed lookup only logs, so no notification is shown.
        Log.w("NotificationHelper", "profile failed: " + code + " " + desc);
    }

    @Override
    public void onSuccess(List<TIMUserProfile> list) {
        // No profile, or an empty nick name, gives the sender's id as the title.
        String title = list.isEmpty() || list.get(0).getNickName().isEmpty()
                ? message.getMessage().getSender() : list.get(0).getNickName();
        // The text is passed unfiltered; post drops it when empty.
        NotifyContent.post(helper, message, title, message.getMessageText());
    }
}
