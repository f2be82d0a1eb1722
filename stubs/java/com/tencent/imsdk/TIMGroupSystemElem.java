// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a group system element, delivered in
// the System conversation (join request, accepted/refused, group dismissed, quit); the IM service makes it.
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype;
    private String groupId;

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }
}
