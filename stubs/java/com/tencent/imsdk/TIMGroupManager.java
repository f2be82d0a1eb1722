// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: group creation, join requests, quit and
// dismissal for the current user. Groups live in process (ext.group.GroupStore). Group types: "Private",
// "Public" (joining needs approval), "ChatRoom" and "AVChatRoom" (anyone may join).
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.GroupStore;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public static class CreateGroupParam {
        final String type;
        final String name;
        String groupId = "";
        String introduction = "";
        String notification = "";
        String faceUrl = "";
        TIMGroupAddOpt addOption;
        final List<String> members = new ArrayList<>();

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        /** Empty: an id is made ("@TGS#..."). */
        public void setGroupId(String groupId) {
            this.groupId = groupId == null ? "" : groupId;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction == null ? "" : introduction;
        }

        public void setNotification(String notification) {
            this.notification = notification == null ? "" : notification;
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl == null ? "" : faceUrl;
        }

        public void setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
        }

        public void setMembers(List<TIMGroupMemberInfo> infos) {
            members.clear();
            if (infos != null) {
                for (TIMGroupMemberInfo info : infos) {
                    members.add(info.getUser());
                }
            }
        }
    }

    /** Creates the group with the current user as owner; answers the group id. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        GroupStore.create(param.type, param.name, param.groupId, param.introduction, param.notification,
                param.faceUrl, param.addOption, param.members, cb);
    }

    /**
     * Asks to join: joins at once where anyone may join, else sends a join request to the owner and
     * admins. Error 10013 when already a member.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        GroupStore.applyJoin(groupId, reason, cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        GroupStore.quit(groupId, cb);
    }

    /** Dismisses the group (owner only). */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        GroupStore.dismiss(groupId, cb);
    }
}
