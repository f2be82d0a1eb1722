// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: group creation, join requests, quit and
// dismissal for the current user, done by the IM service (see IMCore). Group types: "Private",
// "Public" (joining needs approval), "ChatRoom" and "AVChatRoom" (anyone may join).
package com.tencent.imsdk;

import com.google.gson.JsonObject;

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

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        /** Empty: an id is made ("@TGS#..."). */
        public void setGroupId(String groupId) {
            this.groupId = groupId == null ? "" : groupId;
        }
    }

    /** Creates the group with the current user as owner; answers the group id. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        JsonObject answer = IMCore.call("createGroup", "type", param.type, "name", param.name == null ? "" : param.name,
                "groupId", param.groupId);
        if (IMCore.code(answer) == 0) {
            IMCore.ok(cb, answer.get("id").getAsString());
        } else {
            IMCore.fail(cb, IMCore.code(answer));
        }
    }

    /**
     * Asks to join: joins at once where anyone may join, else sends a join request to the owner and
     * admins. Error 10013 when already a member.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        IMCore.answer(IMCore.call("applyJoin", "groupId", groupId, "reason", reason == null ? "" : reason), cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        IMCore.answer(IMCore.call("quit", "groupId", groupId), cb);
    }

    /** Dismisses the group (owner only). */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        IMCore.answer(IMCore.call("dismiss", "groupId", groupId), cb);
    }
}
