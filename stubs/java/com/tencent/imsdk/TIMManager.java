// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: the IM entry point (init, login/logout,
// conversations, message listeners). No network: the IM lives in this process (see IMCore).
//
// TEST HOOK (not an SDK member): sendAs(senderId, type, peer, msg) sends msg as another in-process user,
// so a test can make a message arrive for the current user from someone else.
package com.tencent.imsdk;

import android.content.Context;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /** Starts tracking whether the app is in the foreground (offline push is only for the background). */
    public boolean init(Context context, TIMSdkConfig config) {
        return context != null && IMCore.init(context);
    }

    /** Listeners of the next login. */
    public void setUserConfig(TIMUserConfig config) {
        IMCore.setUserConfig(config);
    }

    /** Makes identifier the current user (any non-empty sig is accepted); the previous one is logged out. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        IMCore.login(identifier, userSig, cb);
    }

    public void logout(TIMCallBack cb) {
        IMCore.logout(cb);
    }

    /** The current user, or "" when nobody is logged in. */
    public String getLoginUser() {
        String user = IMCore.current();
        return user == null ? "" : user;
    }

    /** The current user's conversation with peer (made if new; shown in lists once it holds a message). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return IMCore.conversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        IMCore.addListener(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        IMCore.removeListener(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        IMCore.setPushListener(listener);
    }

    /**
     * Test hook, not in the SDK: sends msg from the in-process user senderId to peer (a user id for C2C,
     * a group id for Group; the sender must be a member), as if that user had sent it from another
     * device. It is stored for the sender and the receivers, and listeners get it if the current user
     * is a receiver. Returns 0, or the error code sendMessage would report.
     */
    public static int sendAs(String senderId, TIMConversationType type, String peer, TIMMessage msg) {
        return IMCore.sendAs(senderId, type, peer, msg);
    }
}
