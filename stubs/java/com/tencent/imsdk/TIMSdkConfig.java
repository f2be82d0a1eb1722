// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: SDK settings handed to TIMManager.init.
package com.tencent.imsdk;

public class TIMSdkConfig {
    public TIMSdkConfig(int sdkAppId) {
    }
}
