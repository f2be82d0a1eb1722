// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: connection listener (TIMUserConfig.setConnectionListener).
// In process there is no network: onConnected follows every successful login, nothing else is reported.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
