package com.tormeria.mylibrary.register;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tormeria.mylibrary.callback.BleListener;

/**
 * Forwards chat notifications to the band while RegisterTask runs: QQ as type 7, WeChat as type
 * 9, this app's own chat as type 19. Works once the user has granted notification access.
 */
public class NotificationMonitor extends NotificationListenerService {
    static volatile BleListener listener;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        BleListener target = listener;
        if (target == null) return;
        int type;
        if ("com.tencent.mobileqq".equals(sbn.getPackageName())) {
            type = 7;
        } else if ("com.tencent.mm".equals(sbn.getPackageName())) {
            type = 9;
        } else if (getPackageName().equals(sbn.getPackageName())) {
            type = 19;
        } else {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (text == null) return;
        target.sendCommand(type, title == null ? text.toString() : title + ":" + text);
    }
}
