// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: one join request, seen by the current user
// (a snapshot); the owner or an admin of the group handles it with accept/refuse in the IM service.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.IMCore;
import com.tencent.imsdk.TIMCallBack;

public class TIMGroupPendencyItem {
    private String key;
    private String groupId;
    private String fromUser;
    private long addTime;
    private TIMGroupPendencyGetType pendencyType;
    private TIMGroupPendencyHandledStatus handledStatus;
    private TIMGroupPendencyOperationType operationType;
    private String requestMsg;

    public String getGroupId() {
        return groupId;
    }

    /** The applicant. */
    public String getFromUser() {
        return fromUser;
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

    /** Lets the applicant in (owner/admin only). */
    public void accept(String msg, TIMCallBack cb) {
        IMCore.answer(IMCore.call("handle", "key", key, "accept", true), cb);
    }

    public void refuse(String msg, TIMCallBack cb) {
        IMCore.answer(IMCore.call("handle", "key", key, "accept", false), cb);
    }
}
