// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.message.: the current user's conversation list.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    private TIMManagerExt() {
    }

    public static TIMManagerExt getInstance() {
        return instance;
    }

    /** Conversations holding messages or a draft, latest activity first. */
    public List<TIMConversation> getConversationList() {
        return IMCore.conversations();
    }

    /** Takes the conversation off the list, keeping its messages (it comes back with the next message). */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return IMCore.deleteConversation(type, peer, false);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return IMCore.deleteConversation(type, peer, true);
    }
}
