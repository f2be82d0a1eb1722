// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group: group profiles,
// membership, member lists and join requests for the current user, answered from the in-process group
// registry (GroupStore) on the main looper.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {
    }

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    /** Profiles of the groups that exist, in the order asked; error 10010 when none does. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        GroupStore.detailInfo(groupIds, cb);
    }

    /** The current user's membership of the group (members only). */
    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        GroupStore.selfInfo(groupId, cb);
    }

    /** The groups the current user is in. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        GroupStore.groupList(cb);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        GroupStore.members(groupId, cb);
    }

    public void inviteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        GroupStore.invite(groupId, members, cb);
    }

    public void deleteGroupMember(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        GroupStore.kick(groupId, members, cb);
    }

    public void modifyGroupName(String groupId, String name, TIMCallBack cb) {
        GroupStore.modify(groupId, GroupStore.NAME, name, cb);
    }

    public void modifyGroupIntroduction(String groupId, String introduction, TIMCallBack cb) {
        GroupStore.modify(groupId, GroupStore.INTRODUCTION, introduction, cb);
    }

    public void modifyGroupNotification(String groupId, String notification, TIMCallBack cb) {
        GroupStore.modify(groupId, GroupStore.NOTIFICATION, notification, cb);
    }

    public void modifyGroupFaceUrl(String groupId, String faceUrl, TIMCallBack cb) {
        GroupStore.modify(groupId, GroupStore.FACE_URL, faceUrl, cb);
    }

    /** The current user's receive option for the group. */
    public void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        GroupStore.modifyReceiveOpt(groupId, opt, cb);
    }

    public void modifyGroupMemberInfoSetNameCard(String groupId, String identifier, String nameCard, TIMCallBack cb) {
        GroupStore.modifyNameCard(groupId, identifier, nameCard, cb);
    }

    /** A page of join requests the current user made or may handle, newest first. */
    public void getGroupPendencyList(TIMGroupPendencyGetParam param, TIMValueCallBack<TIMGroupPendencyListGetSucc> cb) {
        GroupStore.pendencyList(param.timestamp, param.numPerPage, cb);
    }

    /** Marks join requests up to timestamp as read (drops them from the unread count). */
    public void reportGroupPendency(long timestamp, TIMCallBack cb) {
        GroupStore.report(timestamp, cb);
    }
}
