package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyMeta;

import java.util.List;

/**
 * Screens showing group join requests (GroupManagerPresenter).
 */
public interface GroupManageMessageView {

    /** One page of join requests, newest first. */
    void onGetGroupManageMessage(TIMGroupPendencyMeta meta, List<TIMGroupPendencyItem> pendencyItems);

    /** The newest join request and how many are unread. */
    void onGetGroupManageLastMessage(TIMGroupPendencyItem pendencyItem, long unreadCount);
}
