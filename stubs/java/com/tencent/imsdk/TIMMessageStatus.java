// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: state of a message.
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail,
    HasDeleted,
    HasRevoked
}
