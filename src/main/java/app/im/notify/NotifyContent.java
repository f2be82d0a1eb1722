/*
 * Packs a chat message's title and text with the app icon into a map. It then sends the map to the
 * helper's handler as a message with what 0.
 */
package app.im.notify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import app.chat.message.ChatMessage;

import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;

import java.util.HashMap;

/**
 * Hands a notification (title and text of a chat message) to NotificationHelper's handler.
 */
final class NotifyContent {

    private NotifyContent() {
    }

    /** Nothing is posted for a message without text (e.g. a typing notice). */
    static void post(NotificationHelper helper, ChatMessage message, String title, String content) {
        if (content == null || content.isEmpty()) {
            return;
        }
        // The launcher icon is decoded on each call and travels in the map under the key bitmape.
        Bitmap icon = BitmapFactory.decodeResource(ProjectContext.appContext.getResources(), R.drawable.ic_launcher);
        HashMap<String, Object> map = new HashMap<>();
        // All messages of one conversation carry the same id.
        map.put("id", message.getMessage().getConversation().getPeer());
        map.put("title", title);
        map.put("content", content);
        map.put("bitmape", icon);
        map.put("type", 0);
        Message msg = helper.handler.obtainMessage(0, map);
        helper.handler.sendMessage(msg);
    }

    static String senderName(ChatMessage message) {
        com.tencent.imsdk.TIMUserProfile profile = message.getMessage().getSenderProfile();
        // A missing or empty nick name falls back to the sender's id.
        if (profile != null && profile.getNickName() != null && !profile.getNickName().isEmpty()) {
            return profile.getNickName();
        }
        return message.getMessage().getSender();
    }
}
