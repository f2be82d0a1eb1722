package app.chat.core.manager;

import app.chat.message.ChatMessage;

/**
 * Holds the message being forwarded between the chat screen and the conversation picker
 * (ChageUserActivity).
 */
public class ConversationManager {
    private static final ConversationManager instance = new ConversationManager();

    private ChatMessage forwardMessage;

    private ConversationManager() {
    }

    public static ConversationManager getInstance() {
        return instance;
    }

    public void setForwardMessage(ChatMessage message) {
        forwardMessage = message;
    }

    public ChatMessage getForwardMessage() {
        return forwardMessage;
    }
}
