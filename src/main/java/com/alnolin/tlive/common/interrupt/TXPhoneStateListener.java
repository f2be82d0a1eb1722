package com.alnolin.tlive.common.interrupt;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alnolin.tlive.liveroom.LiveRoom;

/**
 * Pauses the anchor's pushing while a call rings or is taken, and resumes it when the call ends.
 */
public class TXPhoneStateListener extends PhoneStateListener {
    private final LiveRoom liveRoom;

    public TXPhoneStateListener(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            liveRoom.pausePusher();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            liveRoom.resumePusher();
        }
    }
}
