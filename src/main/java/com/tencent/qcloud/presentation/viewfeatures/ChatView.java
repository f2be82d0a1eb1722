package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

/**
 * A chat screen as ChatPresenter and the chat input panel see it.
 */
public interface ChatView {

    /** One message to add at the end, or null to redraw. */
    void showMessage(TIMMessage message);

    /** A page of history, newest first. */
    void showMessage(List<TIMMessage> messages);

    void showRevokeMessage(TIMMessageLocator locator);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);

    void showDraft(TIMMessageDraft draft);

    void showToast(String msg);

    // ---- actions of the input panel ----

    void sendImage();

    void sendPhoto();

    void sendText();

    void sendFile();

    void sendVideo(String fileName);

    void sendRed();

    void live();

    /** The user is typing. */
    void sending();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();
}
