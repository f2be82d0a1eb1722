// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: refresh listener (TIMUserConfig.setRefreshListener).
// After a successful login: onRefresh(), then onRefreshConversation(the user's conversation list).
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
