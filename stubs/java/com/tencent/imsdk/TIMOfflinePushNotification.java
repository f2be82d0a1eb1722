// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: the notification the SDK builds for a
// message that arrives while the app is in the background: title (group name or sender nick), content
// (text of the message; custom elements give their description) and the group receive option.
package com.tencent.imsdk;

import android.content.Context;

public class TIMOfflinePushNotification {
    private final String title;
    private final String content;
    private final TIMGroupReceiveMessageOpt groupReceiveMsgOpt;

    public TIMOfflinePushNotification(Context context, TIMMessage msg) {
        title = IMCore.pushTitle(msg);
        content = IMCore.summary(msg);
        groupReceiveMsgOpt = msg.getRecvFlag();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return groupReceiveMsgOpt;
    }
}
