// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: what a group system element reports.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    JOIN_GROUP_REQUEST_TYPE,
    JOIN_GROUP_ACCEPT_TYPE,
    JOIN_GROUP_REFUSE_TYPE,
    DELETE_GROUP_TYPE,
    QUIT_GROUP_TYPE
}
