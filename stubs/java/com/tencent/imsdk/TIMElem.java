// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: base of every message element.
package com.tencent.imsdk;

public class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }

    /** Checks/fills what a sent element carries (files, uuids); 0 or an error code. */
    int prepareForSend() {
        return 0;
    }
}
