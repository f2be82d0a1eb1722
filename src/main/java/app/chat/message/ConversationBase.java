package app.chat.message;

import android.content.Context;

import com.tencent.imsdk.TIMConversationType;

/**
 * One row of a conversation list. Rows sort newest activity first.
 */
public abstract class ConversationBase implements Comparable<ConversationBase> {

    /** The peer: user id (C2C) or group id; null for rows that are not a conversation. */
    public abstract String getIdentify();

    public abstract TIMConversationType getType();

    public abstract String getName();

    public abstract String getAvatar();

    /** Summary of the newest message. */
    public abstract String getLastMessageSummary();

    /** Seconds since the epoch of the newest activity, 0 when none. */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    /** Opens the screen behind the row. */
    public abstract void navToDetail(Context context);

    @Override
    public int compareTo(ConversationBase other) {
        return Long.compare(other.getLastMessageTime(), getLastMessageTime());
    }
}
