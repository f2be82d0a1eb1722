// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: how a handled join request was decided.
package com.tencent.imsdk.ext.group;

public enum TIMGroupPendencyOperationType {
    REFUSE,
    ACCEPT
}
