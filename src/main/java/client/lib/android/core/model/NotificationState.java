package client.lib.android.core.model;

/**
 * Whether the app may post notifications. Values stay below 4: they are packed with flags 4 and 8.
 */
public enum NotificationState {
    UNKNOWN(0),
    ALLOWED(1),
    NOT_ALLOWED(2);

    private final int value;

    NotificationState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
