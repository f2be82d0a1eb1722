package com.alnolin.tlive.common;

import android.content.Context;

import com.alnolin.tlive.liveroom.LiveRoom;

/**
 * Holds the process's one LiveRoom, made on first use.
 */
public class TCLiveRoomMgr {
    private static LiveRoom liveRoom;

    public static LiveRoom getLiveRoom(Context context) {
        if (liveRoom == null) {
            liveRoom = new LiveRoom(context);
        }
        return liveRoom;
    }
}
