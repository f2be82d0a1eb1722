// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: the IM entry point (init, login/logout,
// conversations, message listeners). The IM service is reached over the network (see IMCore).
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

    /** Makes identifier the current user (any non-empty sig is accepted); the previous one is logged out. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        IMCore.login(identifier, userSig, cb);
    }

    public void logout(TIMCallBack cb) {
        IMCore.logout(cb);
    }

    /** The current user's conversation with peer (shown in lists once it holds a message). */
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
}
