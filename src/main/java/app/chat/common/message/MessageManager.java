package app.chat.common.message;

import app.im.notify.NotificationHelper;

import com.tencent.qcloud.presentation.event.MessageEvent;

/**
 * Starts listening for IM messages: MessageEvent becomes the SDK's message listener and the
 * notification helper observes it.
 */
public final class MessageManager {

    private MessageManager() {
    }

    public static void init() {
        MessageEvent.getInstance();
        NotificationHelper.getInstance();
    }
}
