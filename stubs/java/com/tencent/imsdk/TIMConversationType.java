// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: the kind of a conversation.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid,
    C2C,
    Group,
    System
}
