// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: the current user's membership of a group (a snapshot).
package com.tencent.imsdk.ext.group;

public class TIMGroupSelfInfo {
    private String nameCard;

    public String getNameCard() {
        return nameCard;
    }
}
