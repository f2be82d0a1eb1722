// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: result of an IM call without a value.
// The in-process IM (see IMCore) answers every call on the main looper.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
