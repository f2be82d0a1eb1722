/*
 * Conversation-list row for a one-to-one or group chat backed by a TIMConversation. Name and
 * avatar come from a static cache keyed by type and peer. A miss stores the peer id and an empty
 * avatar at once and starts one SDK lookup; that lookup replaces the entry and asks the lists to
 * redraw. Summary and time are worked out on every call by scanning the newest stored messages. A
 * message handed in through setLastMessage wins when it is newer. Equality uses type and peer, the
 * same pair as the cache key.
 */
package app.chat.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.im.notify.MessageParser;

import com.jw.im.ui.ChatActivity;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A one-to-one or group conversation row. The newest message, unread count, name and avatar are
 * read from the IM SDK when the row is drawn; names and avatars are fetched once and kept.
 */
public class ConversationItem extends ConversationBase {
    /** How many of the newest messages are searched for one to summarise. */
    private static final int SUMMARY_WINDOW = 10;
    /** id -> {name, avatar} of users and groups already fetched. */
    private static final Map<String, String[]> names = new HashMap<>();

    private final TIMConversation conversation;
    /**
     * Set from outside. newest() prefers it only over an older stored candidate, and falls back to
     * it when the window has no usable message.
     */
    private ChatMessage lastMessage;

    public ConversationItem(TIMConversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public String getIdentify() {
        return conversation.getPeer();
    }

    @Override
    public TIMConversationType getType() {
        return conversation.getType();
    }

    /** The message the list was told about last (the SDK's newer one wins when drawing). */
    public void setLastMessage(ChatMessage message) {
        lastMessage = message;
    }

    private String[] profile() {
        // Type and peer together keep a user and a group with the same id apart, e.g. C2C/abc and
        // Group/abc.
        final String key = getType() + "/" + getIdentify();
        String[] known = names.get(key);
        if (known != null) {
            return known;
        }
        // The placeholder is stored before the lookup, so calls made during the fetch return the
        // id and start no second lookup. On error it stays, and the id remains the name.
        names.put(key, new String[]{getIdentify(), ""});
        List<String> ids = Collections.singletonList(getIdentify());
        if (getType() == TIMConversationType.Group) {
            // Groups take name and face from group details, users from their profile; only the
            // first result is used.
            TIMGroupManagerExt.getInstance().getGroupDetailInfo(ids, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfo> list) {
                    // An empty result leaves the placeholder in place.
                    if (!list.isEmpty()) {
                        remember(key, list.get(0).getGroupName(), list.get(0).getFaceUrl());
                    }
                }
            });
        } else {
            TIMFriendshipManager.getInstance().getUsersProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMUserProfile> list) {
                    if (!list.isEmpty()) {
                        remember(key, list.get(0).getNickName(), list.get(0).getFaceUrl());
                    }
                }
            });
        }
        // Read back from the map instead of the placeholder, so an entry already stored by the
        // callback is returned.
        return names.get(key);
    }

    private void remember(String key, String name, String avatar) {
        // An empty name falls back to the peer id and a null avatar to empty, so stored entries
        // never hold null.
        names.put(key, new String[]{TextUtils.isEmpty(name) ? getIdentify() : name, avatar == null ? "" : avatar});
        // let the lists redraw with the name
        MessageEvent.getInstance().onNewMessage(null);
    }

    @Override
    public String getName() {
        return profile()[0];
    }

    @Override
    public String getAvatar() {
        return profile()[1];
    }

    /**
     * The newest message worth a summary: chat content and red packs, not notices, typing signals
     * or deleted messages.
     */
    private ChatMessage newest() {
        // Scans up to SUMMARY_WINDOW stored messages and takes the first, in returned order, that
        // passes the filters.
        for (TIMMessage message : new TIMConversationExt(conversation).getLastMsgs(SUMMARY_WINDOW)) {
            // Deleted messages and ones without elements cannot be summarised.
            if (message.status() == TIMMessageStatus.HasDeleted || message.getElementCount() == 0) {
                continue;
            }
            ChatMessage parsed = MessageParser.parseMessage(message);
            // Null parses are skipped, and so are CustomMessage (typing, notices) and
            // RedEndMessage, so a notice never becomes the summary.
            if (parsed != null && !(parsed instanceof CustomMessage) && !(parsed instanceof RedEndMessage)) {
                // lastMessage wins only when strictly newer. On equal timestamps the stored
                // message is used.
                if (lastMessage != null && lastMessage.getMessage().timestamp() > message.timestamp()) {
                    return lastMessage;
                }
                return parsed;
            }
        }
        // Nothing usable in the window, so lastMessage is the result, possibly null.
        return lastMessage;
    }

    @Override
    public String getLastMessageSummary() {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        // A draft replaces the message summary and is prefixed with a draft marker.
        if (ext.hasDraft()) {
            return "[草稿]" + TextMessage.parseDraft(ext.getDraft().getElems(), null);
        }
        ChatMessage message = newest();
        if (message == null) {
            return "";
        }
        // A revoked message shows a fixed notice instead of its content.
        if (message.getMessage().status() == TIMMessageStatus.HasRevoked) {
            return "撤回了一条消息";
        }
        return message.getMessageText();
    }

    @Override
    public long getLastMessageTime() {
        ChatMessage message = newest();
        // 0 when no message is found, which sorts the row after all others in compareTo.
        return message == null ? 0 : message.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        // Read from the SDK on every call, so it follows reads made elsewhere.
        return new TIMConversationExt(conversation).getUnreadMessageNum();
    }

    /** Opens the chat (ChatLiveActivity, the app's chat screen; ChatActivity where it is absent). */
    @Override
    public void navToDetail(Context context) {
        Class<?> screen;
        // Looked up by name so the chat screen can come from a module that may be absent;
        // ChatActivity is used when the class is not found.
        try {
            screen = Class.forName("com.alnolin.tlive.activity.ChatLiveActivity");
        } catch (ClassNotFoundException e) {
            screen = ChatActivity.class;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("identify", getIdentify());
        // The enum goes in as a Serializable extra, so the receiver must read it back that way.
        intent.putExtra("type", getType());
        // Name and avatar may still be the id and an empty string if the lookup has not returned.
        intent.putExtra("name", getName());
        intent.putExtra("faceUrl", getAvatar());
        context.startActivity(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConversationItem)) {
            return false;
        }
        ConversationItem other = (ConversationItem) o;
        // TextUtils.equals counts two null peers as equal.
        return getType() == other.getType() && TextUtils.equals(getIdentify(), other.getIdentify());
    }

    @Override
    public int hashCode() {
        // Built from the same type/peer string as the cache key, which keeps it consistent with
        // equals.
        return (getType() + "/" + getIdentify()).hashCode();
    }
}
