// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a member's role in a group.
package com.tencent.imsdk;

public enum TIMGroupMemberRoleType {
    Owner,
    Admin,
    Normal,
    NotMember
}
