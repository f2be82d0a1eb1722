// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.message.: the current user's conversation list,
// kept by the IM service (see IMCore).
package com.tencent.imsdk.ext.message;

import com.google.gson.JsonObject;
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

    /** Takes the conversation off the list with its messages (it comes back with the next message). */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        JsonObject answer = IMCore.call("deleteConv", "ctype", type.name(), "peer", peer == null ? "" : peer);
        return IMCore.code(answer) == 0 && answer.get("ok").getAsBoolean();
    }
}
