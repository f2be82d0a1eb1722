// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.message.: history, unread count, read mark,
// revoke and draft of a conversation of the current user, kept by the IM service (see IMCore). Calls
// through a conversation of a user who is no longer logged in fail with 6014 (or answer empty/0).
package com.tencent.imsdk.ext.message;

import com.google.gson.JsonObject;
import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** The service's answer to op on this conversation, or null when its owner is not logged in. */
    private JsonObject call(String op, Object... kv) {
        return IMCore.owned(conversation) ? IMCore.call(op, IMCore.of(conversation, kv)) : null;
    }

    private List<TIMMessage> messages(int count, TIMMessage last) {
        JsonObject answer = call("msgs", "count", count, "before", last == null ? "" : Long.toString(last.getMsgUniqueId()));
        return answer == null || IMCore.code(answer) != 0 ? null : IMCore.messages(conversation, answer.getAsJsonArray("msgs"));
    }

    /** Up to count messages older than lastMsg (null: from the newest), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> list = messages(count, lastMsg);
        if (list == null) {
            IMCore.fail(cb, IMCore.ERR_NOT_LOGGED_IN);
        } else {
            IMCore.ok(cb, list);
        }
    }

    /** The newest count messages, newest first (empty when not logged in as the owner). */
    public List<TIMMessage> getLastMsgs(long count) {
        List<TIMMessage> list = messages((int) Math.min(count, Integer.MAX_VALUE), null);
        return list == null ? new ArrayList<TIMMessage>() : list;
    }

    public long getUnreadMessageNum() {
        JsonObject answer = call("unread");
        return answer == null || IMCore.code(answer) != 0 ? 0 : answer.get("n").getAsLong();
    }

    /** Marks every message read (the app passes no message); cb may be null. */
    public void setReadMessage(TIMMessage lastReadMsg, TIMCallBack cb) {
        answer(call("read"), cb);
    }

    /** Revokes a message the current user sent here, within 2 minutes: every copy gets HasRevoked. */
    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        JsonObject answer = msg == null ? null : call("revoke", "uid", Long.toString(msg.getMsgUniqueId()));
        if (answer != null && IMCore.code(answer) == 0) {
            IMCore.setStatus(msg, TIMMessageStatus.HasRevoked);
        }
        answer(answer, cb);
    }

    /** Sets (null: clears) the draft. */
    public void setDraft(TIMMessageDraft draft) {
        call("setDraft", "elems", draft == null ? null : IMCore.encode(draft.getElems()));
    }

    public TIMMessageDraft getDraft() {
        JsonObject answer = call("draft");
        return answer == null ? null : IMCore.draft(answer.get("elems"));
    }

    public boolean hasDraft() {
        return getDraft() != null;
    }

    private static void answer(JsonObject answer, TIMCallBack cb) {
        if (answer == null) {
            answer = new JsonObject();
            answer.addProperty("code", IMCore.ERR_NOT_LOGGED_IN);
        }
        IMCore.answer(answer, cb);
    }
}
