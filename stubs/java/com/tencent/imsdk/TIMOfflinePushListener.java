// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: offline push listener (TIMManager.setOfflinePushListener).
// Called on the main looper for each message that reaches the current user while the app is in the
// background (no started activity, tracked from TIMManager.init).
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
