// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.message.: per-message extras (a custom int,
// delete, locator). The custom int and the delete are kept on this user's copy in the IM service.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    public int getCustomInt() {
        return IMCore.customInt(msg);
    }

    public boolean setCustomInt(int value) {
        IMCore.setCustomInt(msg, value);
        if (msg.getConversation() != null) {
            IMCore.call("customInt", "uid", Long.toString(msg.getMsgUniqueId()), "value", value);
        }
        return true;
    }

    /** Deletes the message (status HasDeleted); false when it is not stored. */
    public boolean remove() {
        boolean done = msg.getConversation() != null
                && IMCore.code(IMCore.call("remove", "uid", Long.toString(msg.getMsgUniqueId()))) == 0;
        if (done) {
            IMCore.setStatus(msg, TIMMessageStatus.HasDeleted);
        }
        return done;
    }

    public TIMMessageLocator getMessageLocator() {
        return new TIMMessageLocator(msg.getMsgUniqueId());
    }

    /** Whether locator points at this message (any user's copy of it). */
    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && locator.uniqueId == msg.getMsgUniqueId();
    }
}
