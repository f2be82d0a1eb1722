// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: who may join a group by applying.
package com.tencent.imsdk;

public enum TIMGroupAddOpt {
    TIM_GROUP_ADD_FORBID,
    TIM_GROUP_ADD_AUTH,
    TIM_GROUP_ADD_ANY
}
