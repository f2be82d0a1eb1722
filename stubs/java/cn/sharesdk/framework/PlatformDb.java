// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb): the stored authorization of one platform.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformDb {
    private final String platformName;
    /**
     * The stub keeps these fields only in memory, so they vanish with the object, while ShareSDK's
     * PlatformDb stores them in the app's preferences.
     */
    private String token;
    private String userId;
    private String userName;
    private String userIcon;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    void set(String token, String userId, String userName, String userIcon) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    void clear() {
        set(null, null, null, null);
    }

    boolean isValid() {
        return token != null && userId != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** The stored fields as a JSON object text. */
    public String exportData() {
        try {
            JSONObject o = new JSONObject();
            o.put("platform", platformName);
            o.putOpt("token", token);
            o.putOpt("userID", userId);
            o.putOpt("nickname", userName);
            o.putOpt("icon", userIcon);
            return o.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
