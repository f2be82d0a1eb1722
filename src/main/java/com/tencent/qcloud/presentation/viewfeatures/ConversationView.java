package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.List;

/**
 * A conversation list as ConversationPresenter sees it.
 */
public interface ConversationView {

    /** The user's conversations (system conversation left out), newest activity first. */
    void initView(List<TIMConversation> conversationList);

    /** A new message (null: redraw). */
    void updateMessage(TIMMessage message);

    void updateGroupInfo(TIMGroupCacheInfo info);

    void removeConversation(String identify);

    void refresh();
}
