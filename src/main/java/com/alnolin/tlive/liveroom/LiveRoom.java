/*
 * Drives one live room for either side. On the anchor side, createRoom asks the server to start a
 * broadcast, creates the IM group with the group id the server returns, and starts the camera
 * pusher on the returned push URL. On the viewer side, enterRoom joins an existing group. join and
 * leave set the shared roomId and anchor fields and add or remove the one IM message listener, so
 * room messages are taken only between those two calls. Outgoing messages are JSON in a custom
 * element sent to the group. Incoming ones are filtered to the current room, parsed and handed to
 * the listener.
 */
package com.alnolin.tlive.liveroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * One live room: the anchor's camera pusher, the room's IM group (an AVChatRoom whose id is the
 * room id) and the broadcast record on the server. The anchor creates and deletes the room,
 * viewers enter and exit it. Room messages are IM custom elements holding JSON
 * {"cmd": int, "userName", "userAvatar", "msg", "map"}; cmd: 0 text, 1 joined, 2 left, 3 danmu,
 * 4 like, 5 anchor ended, 8/10 red packet issued/gone (map "redpack"), 9 reward, 24 distance (km).
 * A string cmd marks a custom message. Listener calls arrive on the main thread.
 */
public class LiveRoom {
    /**
     * IM error code on joining a group; enterRoom counts it as a successful join.
     */
    private static final int IM_ERR_ALREADY_MEMBER = 10013;
    /**
     * IM error code on creating a group; createRoom goes on as if the group had been made with the
     * server's id.
     */
    private static final int IM_ERR_GROUP_ID_IN_USE = 10021;

    /**
     * onSuccess gets the group id and the server's whole answer. onError gets -1 for server-side
     * failures, otherwise the IM or pusher code, plus a text.
     */
    public interface CreateRoomCallback {
        void onSuccess(String roomId, ApiResult result);

        void onError(int errorCode, String errorInfo);
    }

    public interface EnterRoomCallback {
        void onSuccess();

        void onError(int errorCode, String errorInfo);
    }

    /**
     * Used by deleteRoom and exitRoom; both call onSuccess at once when there is no room for their
     * side to leave.
     */
    public interface ExitRoomCallback {
        void onSuccess();

        void onError(int errorCode, String errorInfo);
    }

    public interface SendTextMessageCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Application context, so the pusher made from it is not tied to the screen that built this
     * object.
     */
    private final Context context;
    private final Gson gson = new Gson();
    private ILiveRoomListener listener;
    /**
     * Made on first use by pusher(); stays null until a preview or createRoom needs it.
     */
    private TXLivePusher pusher;
    /**
     * Kept so that a pusher made later still gets the picture.
     */
    private Bitmap pauseImage;
    private String selfName = "";
    private String selfAvatar = "";
    /**
     * Group id of the joined room. It is non-null only between join and leave, and every send and
     * the incoming filter read it.
     */
    private String roomId;
    /**
     * Server's stream id of the running broadcast; createRoom sets it and endBroadcast clears it.
     */
    private String streamId;
    /**
     * Side that joined: deleteRoom acts only when this is true, exitRoom only when it is false.
     */
    private boolean anchor;

    /**
     * A single listener instance, so that leave removes the same object that join added.
     */
    private final TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            boolean mine = false;
            for (TIMMessage msg : msgs) {
                // Uses |= rather than || so that every message in the batch still reaches
                // onRoomMessage after one has been claimed.
                mine |= onRoomMessage(msg);
            }
            return mine;
        }
    };

    public LiveRoom(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * null detaches the screen; room messages are then dropped.
     */
    public void setLiveRoomListener(ILiveRoomListener listener) {
        this.listener = listener;
    }

    /**
     * Name and head picture sent with every room message.
     */
    public void updateSelfUserInfo(String nickName, String headPicUrl) {
        // Null becomes "", so the JSON always carries both fields as strings.
        selfName = nickName == null ? "" : nickName;
        selfAvatar = headPicUrl == null ? "" : headPicUrl;
    }

    /**
     * Picture pushed while the anchor's pushing is paused (call, app in background).
     */
    public void setPauseImage(Bitmap bitmap) {
        pauseImage = bitmap;
        // With no pusher yet, the picture waits in pauseImage and pusher() applies it later.
        if (pusher != null) {
            pusher.getConfig().setPauseImg(bitmap);
        }
    }

    public String getStreamId() {
        return streamId;
    }

    public void startLocalPreview(TXCloudVideoView videoView) {
        pusher().startCameraPreview(videoView);
    }

    public void stopLocalPreview() {
        if (pusher != null) {
            pusher.stopCameraPreview(true);
        }
    }

    public void pausePusher() {
        // Acts only while pushing; before createRoom starts the pusher or after deleteRoom stops
        // it, nothing happens.
        if (pusher != null && pusher.isPushing()) {
            pusher.pausePusher();
        }
    }

    public void resumePusher() {
        if (pusher != null && pusher.isPushing()) {
            pusher.resumePusher();
        }
    }

    /**
     * Anchor side: the server starts the broadcast (streamId given: an announced one) and answers
     * the push URL and the room id; the room's IM group is made and pushing starts.
     */
    public void createRoom(String coverPic, String title, String typeId, String streamId, boolean landscape,
                           String chatGroupId, final CreateRoomCallback callback) {
        // An announced broadcast comes with a streamId. If the start then fails,
        // endBroadcast(announced) leaves that broadcast on the server.
        final boolean announced = !TextUtils.isEmpty(streamId);
        ApiClient.getInstance().submitBroadcast("createBroadcast", 1, "", title, coverPic, streamId,
                landscape ? "1" : "0", chatGroupId, typeId, result -> ApiClient.getInstance().handleResult(result, code -> {
                    // A server error reaches the caller as -1 with the result code's message.
                    if (code != ResultCode.SUCCESS) {
                        callback.onError(-1, code.getMessage());
                        return;
                    }
                    final String pushUrl = MapUtils.getString(result.getResultMap(), "push_url");
                    final String groupId = MapUtils.getString(result.getResultMap(), "group_id");
                    // Both values are required: the URL to push to, and the group id that becomes
                    // the room id.
                    if (TextUtils.isEmpty(pushUrl) || TextUtils.isEmpty(groupId)) {
                        callback.onError(-1, "no push url or room id");
                        return;
                    }
                    // Stored before the group is made, so that endBroadcast can cancel the
                    // broadcast on any failure below.
                    LiveRoom.this.streamId = MapUtils.getString(result.getResultMap(), "stream_id");
                    // An AVChatRoom named by the title, or by its id when the title is empty.
                    // setGroupId gives it the server's id, which viewers then pass to enterRoom.
                    TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("AVChatRoom",
                            TextUtils.isEmpty(title) ? groupId : title);
                    param.setGroupId(groupId);
                    TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int errorCode, String desc) {
                            // An existing group with this id is taken as the room, and the flow
                            // goes on with the server's id.
                            if (errorCode == IM_ERR_GROUP_ID_IN_USE) {
                                onSuccess(groupId);
                            } else {
                                // Any other failure undoes the server side: a fresh broadcast is
                                // cancelled, while an announced one is kept.
                                endBroadcast(announced);
                                callback.onError(errorCode, desc);
                            }
                        }

                        @Override
                        public void onSuccess(String id) {
                            // Orientation goes into the config before pushing starts: landscape
                            // pushes with the home button on the right, portrait with it at the
                            // bottom.
                            TXLivePushConfig config = pusher().getConfig();
                            config.setHomeOrientation(landscape ? TXLiveConstants.VIDEO_ANGLE_HOME_RIGHT
                                    : TXLiveConstants.VIDEO_ANGLE_HOME_DOWN);
                            pusher.setConfig(config);
                            // A non-zero result means the pusher refused the URL. The group and
                            // broadcast just made are removed again, and the caller gets that
                            // code.
                            int ret = pusher.startPusher(pushUrl);
                            if (ret != 0) {
                                TIMGroupManager.getInstance().deleteGroup(id, null);
                                endBroadcast(announced);
                                callback.onError(ret, "push url refused: " + pushUrl);
                                return;
                            }
                            // The room is joined as anchor only once pushing has begun; room
                            // messages arrive from then on.
                            join(id, true);
                            callback.onSuccess(id, result);
                        }
                    });
                }));
    }

    /**
     * Anchor side: stops pushing and the preview, dissolves the room group (viewers get the room
     * closed) and ends the broadcast on the server. Safe to call again or without a room.
     */
    public void deleteRoom(ExitRoomCallback callback) {
        // Pushing and preview stop before the room check, so the camera is turned off even with no
        // room or on the viewer side.
        if (pusher != null) {
            pusher.stopPusher();
            pusher.stopCameraPreview(true);
        }
        // With no room, or when joined as a viewer, there is no group to dissolve and the callback
        // succeeds at once.
        if (roomId == null || !anchor) {
            callback.onSuccess();
            return;
        }
        // The id is copied because leave sets roomId to null. Room messages stop being taken
        // before the group deletion is requested.
        String id = roomId;
        leave();
        // Passing false cancels the broadcast on the server whenever a stream id is still set.
        endBroadcast(false);
        // The IM result goes to the callback; this object is out of the room even when the delete
        // fails.
        TIMGroupManager.getInstance().deleteGroup(id, imCallback(callback));
    }

    /**
     * Viewer side: joins the room's group and starts taking its messages.
     */
    public void enterRoom(String roomId, final EnterRoomCallback callback) {
        TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new TIMCallBack() {
            @Override
            public void onError(int errorCode, String desc) {
                // Already being a member counts as a successful join.
                if (errorCode == IM_ERR_ALREADY_MEMBER) {
                    onSuccess();
                } else {
                    callback.onError(errorCode, desc);
                }
            }

            @Override
            public void onSuccess() {
                // join runs before callback.onSuccess, so a message sent from inside the callback
                // already finds roomId set.
                join(roomId, false);
                callback.onSuccess();
            }
        });
    }

    /**
     * Viewer side: leaves the room's group. Safe to call again.
     */
    public void exitRoom(ExitRoomCallback callback) {
        // The anchor leaves through deleteRoom, not here; with no room there is nothing to quit.
        if (roomId == null || anchor) {
            callback.onSuccess();
            return;
        }
        String id = roomId;
        leave();
        TIMGroupManager.getInstance().quitGroup(id, imCallback(callback));
    }

    /**
     * Sends a text room message with its cmd; callback may be null.
     */
    public void sendRoomTextMsg(String text, int cmd, final SendTextMessageCallback callback) {
        // Without a joined room nothing is sent, and the caller hears -1.
        if (roomId == null) {
            if (callback != null) {
                callback.onError(-1, "not in a room");
            }
            return;
        }
        // Same layout that dispatch reads: cmd as a JSON number, sender name and avatar from
        // updateSelfUserInfo, and msg never null. No map field is written here.
        JsonObject body = new JsonObject();
        body.addProperty("cmd", cmd);
        body.addProperty("userName", selfName);
        body.addProperty("userAvatar", selfAvatar);
        body.addProperty("msg", text == null ? "" : text);
        TIMCustomElem elem = new TIMCustomElem();
        // UTF-8 bytes, the same charset onRoomMessage decodes with.
        elem.setData(body.toString().getBytes(StandardCharsets.UTF_8));
        elem.setDesc(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId)
                .sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int errorCode, String desc) {
                        if (callback != null) {
                            callback.onError(errorCode, desc);
                        }
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Single pusher made on first use. Its pause flags stop both video and audio while paused, and
     * the pause picture is sent instead.
     */
    private TXLivePusher pusher() {
        if (pusher == null) {
            pusher = new TXLivePusher(context);
            TXLivePushConfig config = new TXLivePushConfig();
            config.setPauseImg(pauseImage);
            config.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO | TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO);
            pusher.setConfig(config);
        }
        return pusher;
    }

    /**
     * roomId and anchor change only here and in leave.
     */
    private void join(String id, boolean asAnchor) {
        roomId = id;
        anchor = asAnchor;
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    /**
     * Only roomId is cleared and anchor keeps its last value; deleteRoom and exitRoom test roomId
     * first.
     */
    private void leave() {
        roomId = null;
        TIMManager.getInstance().removeMessageListener(messageListener);
    }

    /**
     * keep: an announced broadcast that failed to start stays on the server as it was.
     */
    private void endBroadcast(boolean keep) {
        // For example, a failed createRoom with an announced stream id keeps that broadcast, while
        // deleteRoom passes false and cancels it. The server's answer is not read.
        if (!keep && !TextUtils.isEmpty(streamId)) {
            ApiClient.getInstance().cancelBroadcast("endBroadcast", streamId, result -> {
            });
        }
        // Cleared in every case, so a second call sends nothing.
        streamId = null;
    }

    private static TIMCallBack imCallback(final ExitRoomCallback callback) {
        return new TIMCallBack() {
            @Override
            public void onError(int errorCode, String desc) {
                callback.onError(errorCode, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        };
    }

    /**
     * true when the message belongs to this room and a screen took it (then no other IM listener
     * needs it).
     */
    private boolean onRoomMessage(TIMMessage msg) {
        // Read once into a local, because leave below sets the field to null.
        String room = roomId;
        // With no room or no screen, the message is left to other IM listeners.
        if (room == null || listener == null || msg.getConversation() == null) {
            return false;
        }
        // Group dissolution arrives as a system message. Only a DELETE_GROUP element for this room
        // closes it, and leave stops listening before the screen is told.
        if (msg.getConversation().getType() == TIMConversationType.System) {
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                if (elem instanceof TIMGroupSystemElem && room.equals(((TIMGroupSystemElem) elem).getGroupId())
                        && ((TIMGroupSystemElem) elem).getSubtype() == TIMGroupSystemElemType.DELETE_GROUP_TYPE) {
                    leave();
                    listener.onRoomClosed(room);
                    return true;
                }
            }
            return false;
        }
        // Apart from that, only group messages whose peer is this room count.
        if (msg.getConversation().getType() != TIMConversationType.Group || !room.equals(msg.getConversation().getPeer())) {
            return false;
        }
        // Each custom element is one room message. Other element types are skipped, but the
        // message is still claimed.
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem instanceof TIMCustomElem && listener != null) {
                // Decoded as UTF-8 to match sendRoomTextMsg. The user id is the IM sender, not a
                // field of the JSON.
                dispatch(room, msg.getSender(), new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8));
            }
        }
        return true;
    }

    private void dispatch(String room, String userId, String json) {
        JsonObject body;
        try {
            // JSON that fails to parse, or that is not an object, goes to onDebugLog and is
            // dropped.
            body = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            listener.onDebugLog("room message is not JSON: " + json);
            return;
        }
        String userName = string(body, "userName");
        String userAvatar = string(body, "userAvatar");
        String text = string(body, "msg");
        // A numeric cmd makes a text message, any other primitive a custom one. For example,
        // {"cmd":24,"msg":"1.25"} reaches onRecvRoomTextMsg with 24 and "1.25", while {"cmd":"3"}
        // reaches onRecvRoomCustomMsg with "3".
        JsonElement cmd = body.get("cmd");
        if (cmd == null || !cmd.isJsonPrimitive()) {
            listener.onDebugLog("room message without cmd: " + json);
        } else if (cmd.getAsJsonPrimitive().isNumber()) {
            // A JSON object under map is converted by Gson, whose numbers become Double; otherwise
            // the map is empty, so the listener never gets null.
            HashMap<String, Object> map = body.has("map") && body.get("map").isJsonObject()
                    ? gson.<HashMap<String, Object>>fromJson(body.get("map"), new TypeToken<HashMap<String, Object>>() {
                    }.getType()) : new HashMap<String, Object>();
            listener.onRecvRoomTextMsg(room, userId, userName, userAvatar, text, cmd.getAsInt(), map);
        } else {
            listener.onRecvRoomCustomMsg(room, userId, userName, userAvatar, cmd.getAsString(), text);
        }
    }

    private static String string(JsonObject body, String key) {
        JsonElement e = body.get(key);
        // A missing key or JSON null gives ""; a number is returned as its text.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
