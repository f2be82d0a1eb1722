// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a message (a list of elements).
// Each user who holds a message in the in-process IM has an own TIMMessage object for it (the sender's is
// the one that was sent); the copies share the elements and the unique id. See IMCore.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    long uniqueId;
    long time;
    String sender = "";
    boolean self = true;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    TIMGroupReceiveMessageOpt recvOpt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    int customInt;

    public TIMMessage() {
        uniqueId = IMCore.nextUniqueId();
        time = IMCore.now();
    }

    /** 0 when added; 1 when elem is null. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        synchronized (IMCore.LOCK) {
            elems.add(elem);
        }
        return 0;
    }

    public TIMElem getElement(int i) {
        synchronized (IMCore.LOCK) {
            return i >= 0 && i < elems.size() ? elems.get(i) : null;
        }
    }

    public int getElementCount() {
        synchronized (IMCore.LOCK) {
            return elems.size();
        }
    }

    /** The conversation holding this message; null until it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return sender.isEmpty() ? null : IMCore.profile(sender);
    }

    public boolean isSelf() {
        return self;
    }

    /** For a group message: the receiving member's option when it arrived. */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return recvOpt;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public String getMsgId() {
        return Long.toString(uniqueId);
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Seconds since the epoch (creation time, then send time). */
    public long timestamp() {
        return time;
    }

    /** Takes the elements of src (the same element objects); this message stays unsent. */
    public boolean copyFrom(TIMMessage src) {
        if (src == null) {
            return false;
        }
        synchronized (IMCore.LOCK) {
            elems.clear();
            elems.addAll(src.elems);
        }
        return true;
    }

    /** A readable dump of the message, for logs. */
    public String getMsg() {
        synchronized (IMCore.LOCK) {
            StringBuilder b = new StringBuilder("TIMMessage{id=").append(uniqueId).append(", sender=").append(sender)
                    .append(", status=").append(status).append(", elems=[");
            for (int i = 0; i < elems.size(); i++) {
                b.append(i == 0 ? "" : ", ").append(elems.get(i).getType());
            }
            return b.append("]}").toString();
        }
    }

    /** The copy a receiver holds. */
    TIMMessage copyFor(TIMConversation receiverConversation, TIMGroupReceiveMessageOpt opt) {
        TIMMessage copy = new TIMMessage();
        copy.elems.addAll(elems);
        copy.uniqueId = uniqueId;
        copy.time = time;
        copy.sender = sender;
        copy.self = false;
        copy.status = TIMMessageStatus.SendSucc;
        copy.conversation = receiverConversation;
        copy.recvOpt = opt;
        return copy;
    }
}
