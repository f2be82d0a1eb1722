package app.chat.adapter;

import com.tencent.imsdk.ext.group.TIMGroupPendencyOperationType;

/**
 * The join request in row position was refused: the row shows it as handled.
 */
class PendencyRefuseCallback extends PendencyHandledCallback {

    PendencyRefuseCallback(GroupPendencyAdapter adapter, int position) {
        super(adapter, position, TIMGroupPendencyOperationType.REFUSE);
    }
}
