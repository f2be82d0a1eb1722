// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: the current user's membership of a group (a snapshot).
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;

public class TIMGroupSelfInfo {
    private final TIMGroupMemberRoleType role;
    private final String nameCard;
    private final long joinTime;
    private final TIMGroupReceiveMessageOpt recvMsgOption;

    TIMGroupSelfInfo(GroupStore.Member m) {
        role = m.role;
        nameCard = m.nameCard;
        joinTime = m.joinTime;
        recvMsgOption = m.recvOpt;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    public String getNameCard() {
        return nameCard;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public TIMGroupReceiveMessageOpt getRecvMsgOption() {
        return recvMsgOption;
    }
}
