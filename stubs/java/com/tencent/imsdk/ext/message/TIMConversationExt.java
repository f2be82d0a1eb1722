// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.message.: history, unread count, read mark,
// revoke and draft of a conversation of the current user (see IMCore). Calls through a conversation of
// a user who is no longer logged in fail with 6014 (or answer empty/0).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count messages older than lastMsg (null: from the newest), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> list = IMCore.messages(conversation, count, lastMsg);
        if (list == null) {
            IMCore.fail(cb, IMCore.ERR_NOT_LOGGED_IN, "not logged in as the conversation's user");
        } else {
            IMCore.ok(cb, list);
        }
    }

    /** The newest count messages, newest first (empty when not logged in as the owner). */
    public List<TIMMessage> getLastMsgs(long count) {
        List<TIMMessage> list = IMCore.messages(conversation, (int) Math.min(count, Integer.MAX_VALUE), null);
        return list == null ? new ArrayList<TIMMessage>() : list;
    }

    public long getUnreadMessageNum() {
        return IMCore.unread(conversation);
    }

    /** Marks messages read up to lastReadMsg (null: all); cb may be null. */
    public void setReadMessage(TIMMessage lastReadMsg, TIMCallBack cb) {
        answer(IMCore.setRead(conversation, lastReadMsg), cb);
    }

    /** Revokes a message the current user sent here, within 2 minutes: every copy gets HasRevoked. */
    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        answer(IMCore.revoke(conversation, msg), cb);
    }

    /** Sets (null: clears) the draft. */
    public void setDraft(TIMMessageDraft draft) {
        IMCore.setDraft(conversation, draft);
    }

    public TIMMessageDraft getDraft() {
        return IMCore.draft(conversation);
    }

    public boolean hasDraft() {
        return IMCore.draft(conversation) != null;
    }

    /** Drops the conversation's local messages. */
    public void deleteLocalMessage(TIMCallBack cb) {
        answer(IMCore.clear(conversation), cb);
    }

    private static void answer(int code, TIMCallBack cb) {
        if (code == 0) {
            IMCore.ok(cb);
        } else {
            IMCore.fail(cb, code, "conversation call refused");
        }
    }
}
