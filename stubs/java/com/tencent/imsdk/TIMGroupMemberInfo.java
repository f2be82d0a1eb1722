// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a group member (for CreateGroupParam.setMembers
// the caller fills only the user; lists from TIMGroupManagerExt.getGroupMembers are snapshots).
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private String user = "";
    private TIMGroupMemberRoleType role = TIMGroupMemberRoleType.Normal;
    private String nameCard = "";
    private long joinTime;

    public TIMGroupMemberInfo() {
    }

    /** Snapshot of a member, made by the in-process IM. */
    public TIMGroupMemberInfo(String user, TIMGroupMemberRoleType role, String nameCard, long joinTime) {
        this.user = user;
        this.role = role;
        this.nameCard = nameCard;
        this.joinTime = joinTime;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }

    public String getUser() {
        return user;
    }

    public TIMGroupMemberRoleType getRole() {
        return role;
    }

    public String getNameCard() {
        return nameCard;
    }

    /** Seconds since the epoch. */
    public long getJoinTime() {
        return joinTime;
    }
}
