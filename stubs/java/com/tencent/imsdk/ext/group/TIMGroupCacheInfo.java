// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.ext.group.: a group's profile as the SDK's group
// listeners hand it out (the app sets none of them, so no call here makes one).
package com.tencent.imsdk.ext.group;

public class TIMGroupCacheInfo {
    private TIMGroupDetailInfo groupInfo;

    public TIMGroupDetailInfo getGroupInfo() {
        return groupInfo;
    }
}
