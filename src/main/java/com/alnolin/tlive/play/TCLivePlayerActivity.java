/*
 * The viewer's screen for a live. It reads the live's data from the intent before the base
 * activity starts, plays the stream with a TXLivePlayer and, when a group id was given, joins the
 * room through the shared LiveRoom and announces the entry with cmd 1. Incoming room messages
 * update the chat list, member count, danmu, hearts, red packet list and a distance ranking that a
 * Handler rebuilds every 2 seconds; the viewer's own device distance is sent as cmd 24. Every end
 * of the live goes through showErrorAndQuit, whose stopPlay sends cmd 2, exits the room and
 * detaches the listener.
 */
package com.alnolin.tlive.play;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.chat.message.RedPack;
import app.chat.redpack.dialog.RedPackReceiveDialog;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.tlive.R;
import com.alnolin.tlive.adapter.LiveRankingAdapter;
import com.alnolin.tlive.bean.UserRanking;
import com.alnolin.tlive.common.TCLiveRoomMgr;
import com.alnolin.tlive.common.activity.ErrorDialogFragment;
import com.alnolin.tlive.common.widget.TCInputTextMsgDialog;
import com.alnolin.tlive.common.widget.TCSwipeAnimationController;
import com.alnolin.tlive.common.widget.danmaku.TCDanmuMgr;
import com.alnolin.tlive.common.widget.like.TCHeartLayout;
import com.alnolin.tlive.im.TCChatEntity;
import com.alnolin.tlive.im.TCChatMsgListAdapter;
import com.alnolin.tlive.im.TCChatRedListAdapter;
import com.alnolin.tlive.liveroom.ILiveRoomListener;
import com.alnolin.tlive.liveroom.LiveRoom;
import com.alnolin.tlive.roomutil.commondef.PusherInfo;
import com.alnolin.tlive.utils.RewardPopWindow;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * The viewer's side of a live: plays "play_url" and takes part in the room "group_id" (chat,
 * danmu, likes, red packets, the distance ranking, a reward to the anchor). Room messages use the
 * codes of LiveRoom. When the anchor ends the live the screen says "直播已结束" and closes.
 */
public class TCLivePlayerActivity extends BaseActivity implements ILiveRoomListener,
        TCInputTextMsgDialog.OnTextSendListener {
    private static final String TAG = TCLivePlayerActivity.class.getSimpleName();

    private TXLivePlayer mTXLivePlayer;
    private TXCloudVideoView mTXCloudVideoView;
    private LiveRoom mLiveRoom;
    private String mPlayUrl;
    private String mAnchorId;
    private String mBroadcastId;
    private String mAnchorName;
    private String mAnchorAvatar;
    private String mGroupId;
    private String mCoverPic;
    private String mTitle;
    private String mStreamId;
    private String mPanelNum;
    /**
     * Taken from the intent; it chooses the screen orientation and the swipe controller's mode.
     */
    private boolean isLandscape;
    /**
     * True only between a successful enterRoom and stopPlay. Every room send checks it, so nothing
     * is sent before joining or after leaving.
     */
    private boolean inRoom;
    /**
     * Starts from the intent's member_count and moves by one on each join (cmd 1) or leave (cmd
     * 2).
     */
    private long lMemberCount;

    /**
     * Chat rows shown by mChatMsgListAdapter; notifyMsg keeps the list at no more than 1001 rows.
     */
    private final ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<>();
    /**
     * Red packets kept for reopening. The add in showRedPacket skips one already present.
     */
    private final ArrayList<RedPack> mArrayListRedEntity = new ArrayList<>();
    private TCChatMsgListAdapter mChatMsgListAdapter;
    private TCChatRedListAdapter mChatRedListAdapter;
    private TCHeartLayout mHeartLayout;
    private TCDanmuMgr mDanmuMgr;
    private TCInputTextMsgDialog mInputTextMsgDialog;
    private TCSwipeAnimationController mTCSwipeAnimationController;
    private RedPackReceiveDialog redDialog;
    private RewardPopWindow rewardWindow;
    /**
     * A single fragment instance, so the isAdded check in showErrorAndQuit stops a second dialog
     * from being added.
     */
    private final ErrorDialogFragment mErrDlgFragment = new ErrorDialogFragment();

    /**
     * Latest distance per user id, the viewer's own entry included; rankingTask reads it.
     */
    private final HashMap<String, UserRanking> rankingMap = new HashMap<>();
    private LiveRankingAdapter liveRankingAdapter;
    private final Handler mHandler = new Handler();
    /**
     * Set by the first distance, so rankingTask is posted only once and then reposts itself.
     */
    private boolean rankingStarted;
    /**
     * Rebuilds the ranking from the distances every 2 seconds once the first one has arrived.
     */
    private final Runnable rankingTask = new Runnable() {
        @Override
        public void run() {
            List<UserRanking> rankings = new ArrayList<>(rankingMap.values());
            // Sorted in UserRanking's own order on a copy; the map itself keeps no order.
            Collections.sort(rankings);
            liveRankingAdapter.clear();
            liveRankingAdapter.addAll(rankings);
            viewUtils.setText(R.id.rankingNum, "排行榜" + rankings.size() + "人");
            // Repeats until stopPlay removes it.
            mHandler.postDelayed(this, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields and the window setup are all in place before super.onCreate is called.
        Intent intent = getIntent();
        mPlayUrl = intent.getStringExtra("play_url");
        // The anchor's id comes from the extra named "intent_string".
        mAnchorId = intent.getStringExtra("intent_string");
        isLandscape = intent.getBooleanExtra("play_type", false);
        mBroadcastId = intent.getStringExtra("pusher_id");
        mAnchorName = intent.getStringExtra("pusher_name");
        mAnchorAvatar = intent.getStringExtra("pusher_avatar");
        lMemberCount = NumberUtils.toInt(intent.getStringExtra("member_count"));
        mGroupId = intent.getStringExtra("group_id");
        mCoverPic = intent.getStringExtra("cover_pic");
        mTitle = intent.getStringExtra("room_title");
        // The stream id taken from "file_id" is used in the share link.
        mStreamId = intent.getStringExtra("file_id");
        mPanelNum = intent.getStringExtra("panelNum");
        // Fullscreen, with the screen kept on while watching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_live_play;
    }

    @Override
    protected void initView() {
        mTXCloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        // The cover stays visible until the player reports PLAY_EVT_PLAY_BEGIN.
        ImageLoader.loadLiveBackground(this, mCoverPic, (ImageView) viewUtils.getView(R.id.iv_cover));
        ImageLoader.loadHeadImage(this, mAnchorAvatar, (ImageView) viewUtils.getView(R.id.iv_head));
        viewUtils.setText(R.id.tv_anchor_name, mAnchorName);
        showMemberCount();

        View root = findViewById(R.id.rl_root);
        // A swipe on the root view moves the control layer, and the controller decides whether the
        // touch is consumed.
        mTCSwipeAnimationController = new TCSwipeAnimationController(this, isLandscape, false);
        mTCSwipeAnimationController.setAnimationView(findViewById(R.id.rl_controllLayer));
        root.setOnTouchListener((v, event) -> mTCSwipeAnimationController.processEvent(event));

        ListView msgList = (ListView) findViewById(R.id.im_msg_listview);
        mChatMsgListAdapter = new TCChatMsgListAdapter(this, msgList, mArrayListChatEntity);
        msgList.setAdapter(mChatMsgListAdapter);
        ListView redList = (ListView) findViewById(R.id.im_red_listview);
        mChatRedListAdapter = new TCChatRedListAdapter(this, redList, mArrayListRedEntity);
        redList.setAdapter(mChatRedListAdapter);
        // Tapping a kept red packet opens it again.
        redList.setOnItemClickListener((parent, view, position, id) -> showRedPacket(mArrayListRedEntity.get(position)));
        mHeartLayout = (TCHeartLayout) findViewById(R.id.heart_layout);
        mDanmuMgr = new TCDanmuMgr(this);
        mDanmuMgr.setDanmakuView((IDanmakuView) findViewById(R.id.danmakuView));
        mInputTextMsgDialog = new TCInputTextMsgDialog(this, R.style.InputDialog);
        mInputTextMsgDialog.setmOnTextSendListener(this);
        liveRankingAdapter = new LiveRankingAdapter(this);
        ((ListView) findViewById(R.id.im_Run_listview)).setAdapter(liveRankingAdapter);
        rewardWindow = new RewardPopWindow(this, mAnchorId, mGroupId, mAnchorAvatar, mAnchorName);
    }

    @Override
    protected void initData() {
        // Playback starts whether or not the room can be joined. The answer of the view-count call
        // is not read.
        startPlay();
        ApiClient.getInstance().viewBroadcast("viewBroadcast", mBroadcastId, result -> {
        });
        mLiveRoom = TCLiveRoomMgr.getLiveRoom(this);
        mLiveRoom.setLiveRoomListener(this);
        mLiveRoom.updateSelfUserInfo(LoginManager.getInstance().getPref("username"),
                LoginManager.getInstance().getPref("icon_url"));
        // Without a group id the live is only watched, with no chat and no distance sending.
        if (!TextUtils.isEmpty(mGroupId)) {
            mLiveRoom.enterRoom(mGroupId, new LiveRoom.EnterRoomCallback() {
                @Override
                public void onSuccess() {
                    inRoom = true;
                    // cmd 1 tells the others this viewer has joined. It is sent here because
                    // LiveRoom has only just set its roomId.
                    mLiveRoom.sendRoomTextMsg("", 1, null);
                    // Distance reading starts only once the viewer is in the room.
                    runDistance();
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    Log.w(TAG, "enterRoom failed: " + errorCode + " " + errorInfo);
                    // A failed join only adds a notice to the chat list; playback goes on.
                    notifyMsg("通知", "进入直播间失败，无法聊天", 2);
                }
            });
        }
    }

    private void startPlay() {
        // The URL is made full first. An empty result ends the screen with the invalid-address
        // message.
        String url = ImageLoader.toFullUrl(mPlayUrl);
        if (TextUtils.isEmpty(url)) {
            showErrorAndQuit("播放地址不合法");
            return;
        }
        TXLivePlayConfig config = new TXLivePlayConfig();
        // Minimum and maximum are equal, so the cache time stays at 2 seconds.
        config.setAutoAdjustCacheTime(true);
        config.setMaxAutoAdjustCacheTime(2.0f);
        config.setMinAutoAdjustCacheTime(2.0f);
        mTXLivePlayer = new TXLivePlayer(this);
        mTXLivePlayer.setConfig(config);
        mTXLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        mTXLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // Three events are handled: the first frame hides the cover, and either the end of
                // the stream or a lost connection ends the screen.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    viewUtils.setVisible(R.id.iv_cover, false);
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    showErrorAndQuit("直播已结束");
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    showErrorAndQuit("网络异常，直播已断开");
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });
        mTXLivePlayer.setPlayerView(mTXCloudVideoView);
        boolean rtmp = url.startsWith("rtmp://");
        // A non-zero start result ends the screen with the invalid-address message.
        if (mTXLivePlayer.startPlay(url, rtmp ? TXLivePlayer.PLAY_TYPE_LIVE_RTMP : TXLivePlayer.PLAY_TYPE_LIVE_FLV) != 0) {
            showErrorAndQuit("播放地址不合法");
        }
    }

    /**
     * With a connected machine of the live's panel number, the viewer's distance goes to the room
     * as cmd 24 (km) and into the ranking.
     */
    private void runDistance() {
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance();
        // Works only with a device that is already connected and whose panel number equals the
        // live's; otherwise nothing is sent.
        if (TextUtils.isEmpty(mPanelNum) || !manager.isConnected() || !mPanelNum.equals(manager.getPanelNum())) {
            return;
        }
        // The first reading and every later one go through sendDistance; the other callbacks do
        // nothing.
        manager.connect(null, 1, true, TrainType.RUN1, new BluetoothDeviceManager.DeviceCallback() {
            @Override
            public void blueConnectState(boolean isConnect) {
            }

            @Override
            public void onFinish(HashMap<String, Object> receiveData) {
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onFristMessage(HashMap<String, Object> map) {
                sendDistance(map);
            }

            @Override
            public void onMessage(HashMap<String, Object> map) {
                sendDistance(map);
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    private void sendDistance(HashMap<String, Object> map) {
        // The reading's distance is divided by 1000 into km before formatting; for example, 2500
        // becomes 2.5 before NumberUtils.format.
        String distance = NumberUtils.format(NumberUtils.toFloat(MapUtils.getString(map, "distance")) / 1000);
        String me = LoginManager.getInstance().getPref("user_id");
        // The viewer's own entry is put into the ranking directly, keyed by the own user id.
        putRanking(me, LoginManager.getInstance().getPref("username"), LoginManager.getInstance().getPref("icon_url"), distance);
        if (inRoom) {
            // Others read this formatted text back through putRanking with NumberUtils.toFloat.
            mLiveRoom.sendRoomTextMsg(distance, 24, null);
        }
    }

    private void putRanking(String userId, String userName, String icon, String distance) {
        // Name and icon are taken only from a user's first distance; later ones change just the
        // distance.
        UserRanking ranking = rankingMap.get(userId);
        if (ranking == null) {
            ranking = new UserRanking();
            ranking.setUserId(userId);
            ranking.setUserName(userName);
            ranking.setIcon(icon);
            rankingMap.put(userId, ranking);
        }
        ranking.setDistance(NumberUtils.toFloat(distance));
        // The first distance shows the ranking title and starts the 2-second task, once.
        if (!rankingStarted) {
            rankingStarted = true;
            viewUtils.setVisible(R.id.rinkTitle, true);
            mHandler.post(rankingTask);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_message_input) {
            // The dialog is made as wide as the screen and opens with the keyboard shown.
            WindowManager.LayoutParams lp = mInputTextMsgDialog.getWindow().getAttributes();
            lp.width = getResources().getDisplayMetrics().widthPixels;
            mInputTextMsgDialog.getWindow().setAttributes(lp);
            mInputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mInputTextMsgDialog.show();
        } else if (id == R.id.btn_like) {
            // The heart shows here at once, and cmd 4 makes the others show one.
            mHeartLayout.addFavor();
            if (inRoom) {
                mLiveRoom.sendRoomTextMsg("", 4, null);
            }
        } else if (id == R.id.btn_reward) {
            rewardWindow.showShareDialog(v);
        } else if (id == R.id.btn_share) {
            // The share link is built from the stream id, with the own user id as fuid.
            ShareManager.getInstance().showSharePopup(this, false, "活力健身", mTitle, mCoverPic,
                    "https://share.example/#/live/" + mStreamId + "?fuid=" + LoginManager.getInstance().getPref("user_id"));
        } else if (id == R.id.rinkTitle2) {
            View ranking = viewUtils.getView(R.id.rinkingLayout);
            // Toggles the ranking panel on each tap.
            viewUtils.setVisible(R.id.rinkingLayout, ranking.getVisibility() != View.VISIBLE);
        }
    }

    @Override
    public void onTextSend(String msg, boolean danmuOpen) {
        // Empty text is dropped.
        if (msg.length() == 0) {
            return;
        }
        try {
            // More than 160 UTF-8 bytes is refused with a toast. A Chinese character takes 3
            // bytes, so 53 of them fit.
            if (msg.getBytes("utf8").length > 160) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // The viewer's own message goes straight into the list under the "我:" label.
        notifyMsg("我:", msg, 0);
        if (danmuOpen) {
            mDanmuMgr.addDanmu(LoginManager.getInstance().getPref("icon_url"), LoginManager.getInstance().getPref("username"), msg);
        }
        if (inRoom) {
            // cmd 3 is sent for a danmu, 0 for plain chat.
            mLiveRoom.sendRoomTextMsg(msg, danmuOpen ? 3 : 0, null);
        }
    }

    private void notifyMsg(String sender, String text, int type) {
        // For example, at 1001 rows the 101 oldest are removed, leaving 900 before the new row is
        // added.
        if (mArrayListChatEntity.size() > 1000) {
            while (mArrayListChatEntity.size() > 900) {
                mArrayListChatEntity.remove(0);
            }
        }
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(sender);
        entity.setContext(text);
        entity.setType(type);
        mArrayListChatEntity.add(entity);
        mChatMsgListAdapter.notifyDataSetChanged();
    }

    private void showMemberCount() {
        viewUtils.setText(R.id.tv_member_counts, lMemberCount + "人观看");
    }

    /**
     * Notices fall back to the user id when no name was sent.
     */
    private static String nameOf(String userId, String userName) {
        return TextUtils.isEmpty(userName) ? userId : userName;
    }

    /**
     * One dialog is reused: if it is already open it is closed and refilled with the new packet.
     */
    private void showRedPacket(RedPack redPack) {
        if (redDialog == null) {
            redDialog = new RedPackReceiveDialog(this, redPack);
        } else {
            redDialog.dismiss();
            redDialog.refresh(redPack);
        }
        redDialog.show();
        // Type 0 closes the dialog and keeps the packet in the list unless it is already there;
        // type 1 removes it from the list.
        redDialog.setCallback((int type, RedPack packet) -> {
            if (type == 0) {
                redDialog.dismiss();
                if (!mArrayListRedEntity.contains(packet)) {
                    mArrayListRedEntity.add(packet);
                    mChatRedListAdapter.notifyDataSetChanged();
                }
            } else if (type == 1 && mArrayListRedEntity.remove(packet)) {
                mChatRedListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRecvRoomTextMsg(String roomId, String userId, String userName, String userAvatar, String text, int cmd,
                                  HashMap<String, Object> map) {
        // Messages that arrive while the screen is closing are ignored.
        if (isFinishing()) {
            return;
        }
        switch (cmd) {
            case 0:
                notifyMsg(userName, text, 0);
                break;
            case 1:
                lMemberCount++;
                showMemberCount();
                notifyMsg("通知", nameOf(userId, userName) + "加入直播", 1);
                break;
            case 2:
                // max stops the count going below 0 when more leaves than joins have been seen.
                lMemberCount = Math.max(0, lMemberCount - 1);
                showMemberCount();
                notifyMsg("通知", nameOf(userId, userName) + "退出直播", 2);
                break;
            case 3:
                notifyMsg(userName, text, 0);
                mDanmuMgr.addDanmu(userAvatar, userName, text);
                break;
            case 4:
                mHeartLayout.addFavor();
                break;
            case 5:
                showErrorAndQuit("直播已结束");
                break;
            case 8:
            case 10:
                RedPack redPack;
                try {
                    // A map without a readable red packet drops the message.
                    redPack = MapUtils.getObject(map, "redpack", RedPack.class);
                } catch (Exception e) {
                    Log.i(TAG, "red packet not readable");
                    return;
                }
                // cmd 8 opens the new packet, and cmd 10 takes a gone one out of the list through
                // RedPack's equals.
                if (cmd == 8) {
                    showRedPacket(redPack);
                } else if (mArrayListRedEntity.remove(redPack)) {
                    mChatRedListAdapter.notifyDataSetChanged();
                }
                break;
            case 9:
                // A reward shows both a notice and a danmu with the message text.
                notifyMsg("打赏", nameOf(userId, userName) + "打赏了主播", 5);
                mDanmuMgr.addDanmu(userAvatar, userName, text);
                break;
            case 24:
                // Another viewer's distance; the text is the km value sent by their sendDistance.
                putRanking(userId, userName, userAvatar, text);
                break;
        }
    }

    @Override
    public void onRecvRoomCustomMsg(String roomId, String userId, String userName, String userAvatar, String cmd, String message) {
        // A string cmd is read as a number, and only 0 to 4 and 9 go on as text messages with an
        // empty map. For example, "3" becomes a danmu, while "24" is dropped.
        int code = NumberUtils.toInt(cmd);
        if (code >= 0 && code <= 4 || code == 9) {
            onRecvRoomTextMsg(roomId, userId, userName, userAvatar, message, code, new HashMap<String, Object>());
        }
    }

    @Override
    public void onRoomClosed(String roomId) {
        // Called when the anchor's group has been dissolved.
        showErrorAndQuit("直播已结束");
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Any error from the room ends the screen with its message.
        showErrorAndQuit(errorMessage);
    }

    @Override
    public void onDebugLog(String log) {
        Log.d(TAG, log);
    }

    /**
     * Pusher, join and PK events do not concern a viewer and are ignored.
     */
    @Override
    public void onKickOut() {
    }

    @Override
    public void onGetPusherList(List<PusherInfo> pusherList) {
    }

    @Override
    public void onPusherJoin(PusherInfo pusherInfo) {
    }

    @Override
    public void onPusherQuit(PusherInfo pusherInfo) {
    }

    @Override
    public void onRecvJoinPusherRequest(String userID, String userName, String userAvatar) {
    }

    @Override
    public void onRecvPKRequest(String userID, String userName, String userAvatar, String streamUrl) {
    }

    @Override
    public void onRecvPKFinishRequest(String userID) {
    }

    /**
     * Stops playing and leaves the room, then shows the message; its button closes the screen.
     */
    private void showErrorAndQuit(String errorMsg) {
        // stopPlay runs first, so the stream and the room stop even when no dialog can be shown.
        stopPlay();
        // A later call finds the dialog already added and only stops again.
        if (!mErrDlgFragment.isAdded() && !isFinishing()) {
            Bundle args = new Bundle();
            args.putString("errorMsg", errorMsg);
            mErrDlgFragment.setArguments(args);
            mErrDlgFragment.setCancelable(false);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(mErrDlgFragment, "loading");
            // commitAllowingStateLoss lets the dialog be added even after the activity's state was
            // saved, such as when the end arrives in the background.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Leaves with a quit notice; safe to call more than once.
     */
    private void stopPlay() {
        // Ranking rebuilds stop first.
        mHandler.removeCallbacks(rankingTask);
        if (mTXLivePlayer != null) {
            // The listener is cleared before stopping, so no further player event calls
            // showErrorAndQuit.
            mTXLivePlayer.setPlayListener(null);
            mTXLivePlayer.stopPlay(true);
        }
        if (inRoom) {
            // inRoom is cleared first, so a second call neither sends cmd 2 nor exits again. cmd 2
            // goes out before exitRoom because LiveRoom still holds the room id until then.
            inRoom = false;
            mLiveRoom.sendRoomTextMsg("", 2, null);
            mLiveRoom.exitRoom(new LiveRoom.ExitRoomCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    Log.w(TAG, "exitRoom failed: " + errorCode + " " + errorInfo);
                }
            });
        }
        if (mLiveRoom != null) {
            // Detaches even when not in the room, so later room messages cannot reach a closing
            // screen.
            mLiveRoom.setLiveRoomListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTXLivePlayer != null) {
            // Playback follows the screen: paused in onPause and resumed here.
            mTXLivePlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTXLivePlayer != null) {
            mTXLivePlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback and the room if no end was shown before; after an earlier stop it only
        // clears the task and the listener again.
        stopPlay();
        if (mDanmuMgr != null) {
            mDanmuMgr.destroy();
        }
        super.onDestroy();
    }
}
