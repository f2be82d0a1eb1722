// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a conversation of the logged-in user
// with a peer (user id, group id, or "" for System). The handle belongs to the user who was logged in when
// TIMManager.getConversation made it; calls through it need that user to be the current one.
package com.tencent.imsdk;

public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Has the service store msg here and on the receiving side (the peer, or every other group member)
     * and push it to the receivers who are logged in.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMCore.send(this, msg, cb, false);
    }

    /** Like sendMessage, but nothing is stored: only receivers logged in now get it. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMCore.send(this, msg, cb, true);
    }
}
