/*
 * Registers one broadcast receiver for phone state changes and incoming SMS, and publishes the
 * listener through NotificationMonitor's static field, so every path ends in
 * BleListener.sendCommand. The started flag makes repeated start or stop calls no-ops, so the
 * receiver is never registered twice or unregistered while not registered.
 */
package com.tormeria.mylibrary.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormeria.mylibrary.callback.BleListener;

/**
 * While the band is connected, hands incoming calls (type 1) and text messages (type 3) to the
 * listener, and lets NotificationMonitor hand over chat notifications (types 7, 9, 19).
 */
public class RegisterTask {
    private final BleListener listener;
    private final Context context;
    private boolean started;

    public RegisterTask(BleListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void start() {
        if (started) return;
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        context.registerReceiver(receiver, filter);
        NotificationMonitor.listener = listener;
    }

    public void stop() {
        if (!started) return;
        started = false;
        context.unregisterReceiver(receiver);
        // Clears the shared field only if it still holds this task's listener, so stopping an
        // older task doesn't silence one started later.
        if (NotificationMonitor.listener == listener) NotificationMonitor.listener = null;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                // Only the ringing state is forwarded; the other phone states are dropped here.
                if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) return;
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // Without the call log permission the number is withheld, and the band only rings.
                if (number != null) listener.sendCommand(1, number);
            } else {
                StringBuilder body = new StringBuilder();
                String sender = null;
                // A long text can arrive split into several parts. The bodies are joined in order,
                // and the sender comes from the last non-null part. If every part is null, an
                // empty body is sent with no sender prefix.
                for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    if (part == null) continue;
                    sender = part.getDisplayOriginatingAddress();
                    body.append(part.getDisplayMessageBody());
                }
                listener.sendCommand(3, TextUtils.isEmpty(sender) ? body.toString() : sender + ":" + body);
            }
        }
    };
}
