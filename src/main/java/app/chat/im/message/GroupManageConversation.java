/*
 * Conversation-list row for group join requests rather than a chat. It holds the newest request
 * and an unread count set by the caller, and builds its summary and time from that request. With
 * no request the summary is empty and the time is 0, which sorts the row last under
 * ConversationBase's newest-first order. Opening it passes the request's add time to the SDK,
 * clears the local count and starts GroupManageMessageActivity.
 */
package app.chat.im.message;

import android.content.Context;
import android.content.Intent;

import app.chat.message.ConversationBase;

import com.jw.im.ui.GroupManageMessageActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetType;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

/**
 * The "group requests" row of the conversation list: the newest join request and how many are
 * unread. Opening it marks them read and shows GroupManageMessageActivity.
 */
public class GroupManageConversation extends ConversationBase {

    /**
     * May be null, both from the constructor and from setPendencyItem; every reader checks for
     * that.
     */
    private TIMGroupPendencyItem pendencyItem;
    private long unreadCount;

    public GroupManageConversation(TIMGroupPendencyItem pendencyItem) {
        this.pendencyItem = pendencyItem;
    }

    public void setPendencyItem(TIMGroupPendencyItem pendencyItem) {
        this.pendencyItem = pendencyItem;
    }

    /**
     * Supplied from outside; this class only reads it and zeroes it in navToDetail.
     */
    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** Not a conversation: no peer. */
    @Override
    public String getIdentify() {
        return null;
    }

    @Override
    public TIMConversationType getType() {
        // System keeps this row apart from C2C and group chats for code that branches on the type.
        return TIMConversationType.System;
    }

    @Override
    public String getName() {
        return "群管理通知";
    }

    @Override
    public String getAvatar() {
        return "";
    }

    @Override
    public String getLastMessageSummary() {
        if (pendencyItem == null) {
            return "";
        }
        // Invitations get their own wording; every other type uses the application text.
        if (pendencyItem.getPendencyType() == TIMGroupPendencyGetType.INVITED_BY_OTHER) {
            return pendencyItem.getFromUser() + " 邀请加入群 " + pendencyItem.getGroupId();
        }
        return pendencyItem.getFromUser() + " 申请加入群 " + pendencyItem.getGroupId();
    }

    @Override
    public long getLastMessageTime() {
        // 0 with no request, which places the row after all others.
        return pendencyItem == null ? 0 : pendencyItem.getAddTime();
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public void navToDetail(Context context) {
        if (pendencyItem != null) {
            // The request's add time is reported as the read point. The callback is null, so the
            // outcome is not checked.
            TIMGroupManagerExt.getInstance().reportGroupPendency(pendencyItem.getAddTime(), null);
        }
        // Zeroed locally at once so the badge is gone on the next draw without waiting for the
        // SDK.
        unreadCount = 0;
        context.startActivity(new Intent(context, GroupManageMessageActivity.class));
    }
}
