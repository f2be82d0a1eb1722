// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a message (a list of elements).
// A message that was sent or received is this user's copy of it in the IM service (see IMCore).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    long uniqueId;
    long time;
    String sender = "";
    String nickName = "";
    String faceUrl = "";
    String groupName = "";
    boolean self = true;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    TIMGroupReceiveMessageOpt recvOpt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    int customInt;

    public TIMMessage() {
        uniqueId = IMCore.nextUniqueId();
        time = System.currentTimeMillis() / 1000;
    }

    /** 0 when added; 1 when elem is null. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    /** The conversation holding this message; null until it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    /** The sender's profile as the service knew it when it answered this message. */
    public TIMUserProfile getSenderProfile() {
        return sender.isEmpty() ? null : new TIMUserProfile(nickName, faceUrl);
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
        elems.clear();
        elems.addAll(src.elems);
        return true;
    }

    /** A readable dump of the message, for logs. */
    public String getMsg() {
        StringBuilder b = new StringBuilder("TIMMessage{id=").append(uniqueId).append(", sender=").append(sender)
                .append(", status=").append(status).append(", elems=[");
        for (int i = 0; i < elems.size(); i++) {
            b.append(i == 0 ? "" : ", ").append(elems.get(i).getType());
        }
        return b.append("]}").toString();
    }
}
