// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: what a group tips element reports.
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Join,
    Quit,
    Kick,
    ModifyGroupInfo,
    ModifyMemberInfo
}
