// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.message.: per-message extras (a local custom int,
// read state, local delete, locator). The custom int is kept on this user's copy of the message.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMMessage;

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
        return true;
    }

    public boolean isRead() {
        return IMCore.isRead(msg);
    }

    /** Deletes the message locally (status HasDeleted); false when it is not stored. */
    public boolean remove() {
        return IMCore.remove(msg);
    }

    public TIMMessageLocator getMessageLocator() {
        return new TIMMessageLocator(msg.getMsgUniqueId());
    }

    /** Whether locator points at this message (any user's copy of it). */
    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && locator.uniqueId == msg.getMsgUniqueId();
    }
}
