/*
 * SDK callback for accepting or refusing one join request. A failure logs the code and shows a
 * toast. Success marks the adapter's item at the stored position as handled by self with the
 * stored operation, then redraws. The position is fixed when the callback is built, before the SDK
 * answers.
 */
package app.chat.adapter;

import android.util.Log;

import app.chat.message.GroupPendencyItem;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.ext.group.TIMGroupPendencyHandledStatus;
import com.tencent.imsdk.ext.group.TIMGroupPendencyOperationType;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * The join request in row position was accepted or refused: the row shows it as handled that way.
 */
abstract class PendencyHandledCallback implements TIMCallBack {
    private final GroupPendencyAdapter adapter;
    private final int position;
    private final TIMGroupPendencyOperationType operation;

    PendencyHandledCallback(GroupPendencyAdapter adapter, int position, TIMGroupPendencyOperationType operation) {
        this.adapter = adapter;
        this.position = position;
        this.operation = operation;
    }

    @Override
    public void onError(int code, String desc) {
        // The operation is in the log line so accept and refuse failures can be told apart.
        Log.e("GroupPendencyAdapter", "pendency " + operation + " failed: " + code + " " + desc);
        ToastUtils.showToast(ProjectContext.appContext, "操作失败");
    }

    @Override
    public void onSuccess() {
        // The list may have been reloaded with fewer items before the answer came; an index past
        // the end is ignored.
        if (position < adapter.getCount()) {
            GroupPendencyItem item = (GroupPendencyItem) adapter.getItem(position);
            item.status = TIMGroupPendencyHandledStatus.HANDLED_BY_SELF;
            item.operationType = operation;
            adapter.notifyDataSetChanged();
        }
    }
}
