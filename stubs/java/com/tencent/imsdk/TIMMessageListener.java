// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: new-message listener (TIMManager.addMessageListener).
// Called on the main looper with the messages that reach the current user; returning true stops the
// remaining listeners from seeing them.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
