// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: one join request, seen by the current user
// (a snapshot); the owner or an admin of the group handles it with accept/refuse.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMCallBack;

public class TIMGroupPendencyItem {
    private final long key;
    private final String groupId;
    private final String fromUser;
    private final String toUser;
    private final long addTime;
    private final TIMGroupPendencyGetType pendencyType;
    private final TIMGroupPendencyHandledStatus handledStatus;
    private final TIMGroupPendencyOperationType operationType;
    private final String requestMsg;
    private final String handledMsg;

    TIMGroupPendencyItem(GroupStore.Pendency p, String viewer) {
        key = p.key;
        groupId = p.groupId;
        fromUser = p.fromUser;
        toUser = p.handler;
        addTime = p.addTime;
        pendencyType = TIMGroupPendencyGetType.APPLY_BY_SELF;
        handledStatus = !p.handled ? TIMGroupPendencyHandledStatus.NOT_HANDLED
                : viewer.equals(p.handler) ? TIMGroupPendencyHandledStatus.HANDLED_BY_SELF
                : TIMGroupPendencyHandledStatus.HANDLED_BY_OTHER;
        operationType = p.operation;
        requestMsg = p.reason;
        handledMsg = p.handledMsg;
    }

    public String getGroupId() {
        return groupId;
    }

    /** The applicant. */
    public String getFromUser() {
        return fromUser;
    }

    /** Who handled it ("" while not handled). */
    public String getToUser() {
        return toUser;
    }

    /** Seconds since the epoch; distinct for every request. */
    public long getAddTime() {
        return addTime;
    }

    public TIMGroupPendencyGetType getPendencyType() {
        return pendencyType;
    }

    public TIMGroupPendencyHandledStatus getHandledStatus() {
        return handledStatus;
    }

    public TIMGroupPendencyOperationType getOperationType() {
        return operationType;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public String getHandledMsg() {
        return handledMsg;
    }

    /** Lets the applicant in (owner/admin only). */
    public void accept(String msg, TIMCallBack cb) {
        GroupStore.handle(key, true, msg, cb);
    }

    public void refuse(String msg, TIMCallBack cb) {
        GroupStore.handle(key, false, msg, cb);
    }
}
