package app.chat.adapter;

import com.tencent.imsdk.ext.group.TIMGroupPendencyOperationType;

/**
 * The join request in row position was accepted: the row shows it as handled.
 */
class PendencyAcceptCallback extends PendencyHandledCallback {

    PendencyAcceptCallback(GroupPendencyAdapter adapter, int position) {
        super(adapter, position, TIMGroupPendencyOperationType.ACCEPT);
    }
}
