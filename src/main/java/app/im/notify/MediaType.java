package app.im.notify;

/**
 * Kinds of media a chat message can carry.
 */
public enum MediaType {
    IMG
}
