// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: a group's profile (a snapshot).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupName;
    private final String groupType;
    private final String groupOwner;
    private final String groupIntroduction;
    private final String groupNotification;
    private final String faceUrl;
    private final long memberNum;
    private final long createTime;

    TIMGroupDetailInfo(GroupStore.Group g) {
        groupId = g.id;
        groupName = g.name;
        groupType = g.type;
        groupOwner = g.owner;
        groupIntroduction = g.introduction;
        groupNotification = g.notification;
        faceUrl = g.faceUrl;
        memberNum = g.members.size();
        createTime = g.createTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** "Private", "Public", "ChatRoom" or "AVChatRoom". */
    public String getGroupType() {
        return groupType;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }

    public String getGroupNotification() {
        return groupNotification;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getMemberNum() {
        return memberNum;
    }

    /** Seconds since the epoch. */
    public long getCreateTime() {
        return createTime;
    }
}
