package app.chat.message;

import com.tencent.imsdk.ext.group.TIMGroupPendencyGetType;
import com.tencent.imsdk.ext.group.TIMGroupPendencyHandledStatus;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyOperationType;

/**
 * One group join request as GroupManageMessageActivity lists it (newest first).
 */
public class GroupPendencyItem implements Comparable<GroupPendencyItem> {
    /** The applicant (or invited user). */
    public String fromUser;
    public String nickName;
    public String faceUrl;
    public String groupId;
    public String groupName;
    /** The applicant's name as shown in the row. */
    public String applyUser;
    /** Group and user that the server's addChatroomMember takes when the request is accepted. */
    public String chatroomId;
    public String memberId;
    public long addTime;
    public TIMGroupPendencyGetType pendencyType;
    public TIMGroupPendencyHandledStatus status;
    public TIMGroupPendencyOperationType operationType;
    /** The SDK request, for its message and for accept/refuse. */
    public TIMGroupPendencyItem pendency;

    @Override
    public int compareTo(GroupPendencyItem other) {
        return Long.compare(other.addTime, addTime);
    }
}
