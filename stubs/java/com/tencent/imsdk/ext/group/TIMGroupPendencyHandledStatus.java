// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: state of a join request, seen by the
// user who asks (order as in the SDK: callers switch on the ordinal, 0 = not handled).
package com.tencent.imsdk.ext.group;

public enum TIMGroupPendencyHandledStatus {
    NOT_HANDLED,
    HANDLED_BY_OTHER,
    HANDLED_BY_SELF
}
