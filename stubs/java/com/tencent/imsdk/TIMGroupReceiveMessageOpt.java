// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: how a member receives a group's messages.
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify,
    NotReceive,
    ReceiveNotNotify
}
