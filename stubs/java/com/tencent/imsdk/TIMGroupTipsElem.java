// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a group tips element (someone joined,
// quit, was removed, or the group/member profile changed). Made by the in-process IM on those changes.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String groupId;
    private final String groupName;
    private final String opUser;
    private final List<String> userList;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String groupName, String opUser, List<String> users) {
        type = TIMElemType.GroupTips;
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.groupName = groupName;
        this.opUser = opUser;
        this.userList = new ArrayList<>(users);
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }
}
