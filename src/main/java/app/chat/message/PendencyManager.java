package app.chat.message;

/**
 * Keeps the signed-in user's avatar for the group-request screens (set after the user info loads).
 */
public class PendencyManager {
    private static final PendencyManager instance = new PendencyManager();

    private String iconUrl;

    private PendencyManager() {
    }

    public static PendencyManager getInstance() {
        return instance;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
