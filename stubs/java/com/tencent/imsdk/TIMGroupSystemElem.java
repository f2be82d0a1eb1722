// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a group system element, delivered in
// the System conversation (join request, accepted/refused, removed, group dismissed, invited, quit).
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType subtype;
    private final String groupId;
    private final String opUser;
    private final String opReason;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId, String opUser, String opReason) {
        type = TIMElemType.GroupSystem;
        this.subtype = subtype;
        this.groupId = groupId;
        this.opUser = opUser;
        this.opReason = opReason == null ? "" : opReason;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public String getOpReason() {
        return opReason;
    }
}
