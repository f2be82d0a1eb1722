// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: a group's profile (a snapshot).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private String groupId;
    private String groupName;
    private String groupType;
    private String faceUrl;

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

    public String getFaceUrl() {
        return faceUrl;
    }
}
