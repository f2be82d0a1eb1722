package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The signed-in user's conversation list. New messages (from MessageEvent) are passed to the view
 * as they come.
 */
public class ConversationPresenter implements Observer {

    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        MessageEvent.getInstance().addObserver(this);
    }

    /**
     * Hands the conversations to the view. The system conversation (group join requests and other
     * group notices) is left out: those requests are shown through GroupManagerPresenter.
     */
    public void getConversation() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation : TIMManagerExt.getInstance().getConversationList()) {
            if (conversation.getType() != TIMConversationType.System) {
                list.add(conversation);
            }
        }
        view.initView(list);
    }

    /** Deletes the conversation with its local messages; true when it existed. */
    public boolean delConversation(TIMConversationType type, String id) {
        return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(type, id);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent && (data == null || data instanceof TIMMessage)) {
            view.updateMessage((TIMMessage) data);
        }
    }
}
