package com.alnolin.tlive.liveroom;

import com.alnolin.tlive.roomutil.commondef.PusherInfo;

import java.util.HashMap;
import java.util.List;

/**
 * What a LiveRoom reports to its screen, always on the main thread. Text room messages carry an
 * int cmd (see LiveRoom) and an optional map payload; custom ones carry the cmd as a string.
 */
public interface ILiveRoomListener {
    void onDebugLog(String log);

    void onError(int errorCode, String errorMessage);

    void onRoomClosed(String roomId);

    void onKickOut();

    void onGetPusherList(List<PusherInfo> pusherList);

    void onPusherJoin(PusherInfo pusherInfo);

    void onPusherQuit(PusherInfo pusherInfo);

    void onRecvJoinPusherRequest(String userID, String userName, String userAvatar);

    void onRecvPKRequest(String userID, String userName, String userAvatar, String streamUrl);

    void onRecvPKFinishRequest(String userID);

    void onRecvRoomTextMsg(String roomId, String userId, String userName, String userAvatar, String text, int cmd,
                           HashMap<String, Object> map);

    void onRecvRoomCustomMsg(String roomId, String userId, String userName, String userAvatar, String cmd, String message);
}
