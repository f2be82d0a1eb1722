// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: group tips listener (TIMUserConfig.setGroupEventListener).
// Called on the main looper for each group tips element that reaches the current user.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
