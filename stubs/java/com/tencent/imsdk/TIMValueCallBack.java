// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: result of an IM call that yields a value.
// Every call answers on the main looper, once the IM service (see IMCore) has answered.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
