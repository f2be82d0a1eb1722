/*
 * Runs the host side of a live stream. onCreate reads the room settings from intent extras, and
 * setData then gets a LiveRoom, builds the views in initView2, creates the room and starts
 * listening for phone calls. Room messages come back through the ILiveRoomListener callbacks and
 * are routed by numeric cmd to the chat list, red-packet list, hearts, danmaku or the
 * running-distance ranking. The ranking is a map keyed by user id that a self-rescheduling handler
 * loop copies into the list every 2 seconds. stopPublish announces the end with cmd 5, deletes the
 * room and detaches the listener; onDestroy also stops the loop and the phone listener.
 */
package com.alnolin.tlive.push;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.TrainType;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.tlive.R;
import com.alnolin.tlive.adapter.LiveRankingAdapter;
import com.alnolin.tlive.bean.UserRanking;
import com.alnolin.tlive.common.TCLiveRoomMgr;
import com.alnolin.tlive.common.activity.ErrorDialogFragment;
import com.alnolin.tlive.common.interrupt.TXPhoneStateListener;
import com.alnolin.tlive.common.widget.TCInputTextMsgDialog;
import com.alnolin.tlive.common.widget.TCSwipeAnimationController;
import com.alnolin.tlive.common.widget.danmaku.TCDanmuMgr;
import com.alnolin.tlive.common.widget.like.TCHeartLayout;
import com.alnolin.tlive.im.TCChatEntity;
import com.alnolin.tlive.im.TCChatMsgListAdapter;
import com.alnolin.tlive.im.TCChatRedListAdapter;
import com.alnolin.tlive.im.TCSimpleUserInfo;
import com.alnolin.tlive.liveroom.ILiveRoomListener;
import com.alnolin.tlive.liveroom.LiveRoom;
import com.alnolin.tlive.roomutil.commondef.PusherInfo;
import com.tencent.rtmp.TXLog;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import app.chat.message.RedPack;
import app.chat.redpack.dialog.RedPackReceiveDialog;
import app.chat.redpack.dialog.RedPacketPopup;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Abstract host activity that is its own room listener, click handler and text-send listener, so
 * LiveRoom events, button taps and input-dialog sends all arrive at the methods below.
 */
public abstract class TCLiveBasePublisherActivity extends BaseActivity implements
        ILiveRoomListener, View.OnClickListener, TCInputTextMsgDialog.OnTextSendListener {

    private static final String TAG = TCLiveBasePublisherActivity.class.getSimpleName();
    /**
     * Set from intent extras in onCreate before super.onCreate runs; setData uses mUserId as the
     * nickname when no nickname was passed.
     */
    protected String mUserId;
    protected String mPushUrl;
    protected String mTitle;
    private ListView rankingListview;
    /**
     * Created on the first red packet and then reused: later packets dismiss it and refresh its
     * content rather than building a new dialog.
     */
    private RedPackReceiveDialog dialog;

    /**
     * Passed to createRoom, then replaced by the "cover_pic" value from the server result when the
     * room is created.
     */
    protected String mCoverPicUrl;
    protected String mHeadPicUrl;

    /**
     * Read from the "play_type" extra; decides the room orientation in createRoom and is also
     * passed to the swipe controller.
     */
    protected boolean isLandscape;//横竖屏

    /**
     * Raised on each join message and shown, with lHeartCount, in the closing detail dialog.
     */
    protected long lTotalMemberCount = 0;//总观看人数
    protected long lMemberCount = 0;    //在看人数
    protected long lHeartCount = 0; //收到总几个赞
    protected LiveRoom mLiveRoom;

    private TCChatMsgListAdapter mChatMsgListAdapter;
    private TCChatRedListAdapter mChatRedListAdapter;
    /**
     * Backing list shared by reference with mChatMsgListAdapter, so it is only changed on the UI
     * thread and followed by notifyDataSetChanged.
     */
    private ArrayList<TCChatEntity> mArrayListChatEntity = new ArrayList<TCChatEntity>();
    /**
     * Backing list shared with mChatRedListAdapter; entries are added and removed only inside
     * runnables posted to mHandler.
     */
    private ArrayList<RedPack> mArrayListRedEntity = new ArrayList<>();
    private ListView mListViewMsg;
    private ListView mListViewRed;
    private TCHeartLayout mHeartLayout;
    private TCInputTextMsgDialog mInputTextMsgDialog;
    private TCDanmuMgr mDanmuMgr;
    private String mNickName;
    private String typeId;
    private String streamId;

    /**
     * Root view that feeds touches to the swipe controller and also anchors the red-packet popup.
     */
    private RelativeLayout relativeLayout;

    /**
     * Stays null until createRoom succeeds, because the popup needs the room id; until then the
     * red-packet button does nothing.
     */
    private RedPacketPopup redWindow;

    /**
     * 直播排行榜
     */
    private LiveRankingAdapter liveRankingAdapter;

    protected TCSwipeAnimationController mTCSwipeAnimationController;


    /**
     * Built on the main thread at field init, so it runs on the main looper. Message 101 posts
     * runnable after 2000 ms, and runnable sends 101 again, which gives a 2-second ranking refresh
     * loop that runs until onDestroy clears the handler.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                mHandler.postDelayed(runnable, 2000);
            }
        }

    };


    /**
     * Read from the "intent_string" extra and passed to createRoom unchanged.
     */
    private String groupId;

    /**
     * Removes a red packet from the list on the main thread; it does nothing when the packet is
     * not in the list. It is used for cmd 10 messages and for dialog callback type 1.
     */
    private void RemoveRedMsg(RedPack entity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mArrayListRedEntity.size() > 0) {
                    if (mArrayListRedEntity.contains(entity)) {
                        mArrayListRedEntity.remove(entity);
                        mChatRedListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }

    /**
     * Adds one chat line on the UI thread. Once the list is over 1000 entries, the oldest are
     * dropped down to 900 before the new one is added. For example, 1001 entries become 900, then
     * 901, so the list never holds more than 1001.
     */
    private void notifyMsg(final TCChatEntity entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mArrayListChatEntity.size() > 1000) {
                    while (mArrayListChatEntity.size() > 900) {
                        mArrayListChatEntity.remove(0);
                    }
                }

                mArrayListChatEntity.add(entity);
                mChatMsgListAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Same capped append as notifyMsg, but it goes through mHandler and skips a packet that the
     * list already contains, so a packet is not listed twice.
     */
    private void notifyRedMsg(final RedPack entity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mArrayListRedEntity.contains(entity)) return;
                if (mArrayListRedEntity.size() > 1000) {
                    while (mArrayListRedEntity.size() > 900) {
                        mArrayListRedEntity.remove(0);
                    }
                }

                mArrayListRedEntity.add(entity);
                mChatRedListAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Stretches the input dialog to the full display width and asks for the soft keyboard to be
     * shown as the dialog opens.
     */
    private void showInputMsgDialog() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mInputTextMsgDialog.getWindow().getAttributes();

        lp.width = display.getWidth(); //设置宽度
        mInputTextMsgDialog.getWindow().setAttributes(lp);
        mInputTextMsgDialog.setCancelable(true);
        mInputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mInputTextMsgDialog.show();

    }

    /**
     * Delegates to mLiveRoom, so it is only valid after setData has run.
     */
    public String getStreamId() {
        return mLiveRoom.getStreamId();
    }

    /**
     * danmuType 0 adds a normal chat line and 1 adds a gift line. In either case, and for any
     * other type, the content is also shown as a danmaku while the manager exists; onDestroy nulls
     * it, which stops this.
     */
    public void handleDanmuMsg(TCSimpleUserInfo userInfo, String content, int danmuType) {

        if (danmuType == 0) {
            handleTextMsg(userInfo, content);
        } else if (danmuType == 1) {
            handleGivMsg(userInfo);
        }
        if (mDanmuMgr != null) mDanmuMgr.addDanmu(userInfo.headpic, userInfo.nickname, content);
    }

    /**
     * Gift notice of type 5. The user id is shown when the nickname is empty.
     */
    public void handleGivMsg(TCSimpleUserInfo userInfo) {
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("打赏");
        if (TextUtils.isEmpty(userInfo.nickname))
            entity.setContext(userInfo.userid + "打赏了主播");
        else
            entity.setContext(userInfo.nickname + "打赏了主播");
        entity.setType(5);
        notifyMsg(entity);
    }

    /**
     * Increments both member counters before adding a type 1 join notice. The user id stands in
     * for an empty nickname.
     */
    public void handleMemberJoinMsg(TCSimpleUserInfo userInfo) {
        lTotalMemberCount++;
        lMemberCount++;

        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("通知");
        if (TextUtils.isEmpty(userInfo.nickname))
            entity.setContext(userInfo.userid + "加入直播");
        else
            entity.setContext(userInfo.nickname + "加入直播");
        entity.setType(1);
        notifyMsg(entity);
    }

    /**
     * Adds a type 2 quit notice only; the member counters are left as they are.
     */
    public void handleMemberQuitMsg(TCSimpleUserInfo userInfo) {
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("通知");
        if (TextUtils.isEmpty(userInfo.nickname))
            entity.setContext(userInfo.userid + "退出直播");
        else
            entity.setContext(userInfo.nickname + "退出直播");
        entity.setType(2);
        notifyMsg(entity);
    }

    /**
     * Plays one heart animation and counts it for the closing summary.
     */
    public void handlePraiseMsg(TCSimpleUserInfo userInfo) {
        mHeartLayout.addFavor();
        lHeartCount++;
    }

    /**
     * Reuses one dialog for every packet and sets the callback again on each call. Callback type 0
     * closes the dialog and adds the packet to the red list, and type 1 removes it. Clicks on the
     * red list come back here with that list entry.
     */
    public void handleRedMsg(RedPack redPacket) {
        if (dialog == null) {
            dialog = new RedPackReceiveDialog(this, redPacket);
        } else {
            dialog.dismiss();
            dialog.refresh(redPacket);
        }
        dialog.show();
        dialog.setCallback((int type, RedPack packet) -> {
            if (type == 0) {
                dialog.dismiss();
                notifyRedMsg(packet);
            } else if (type == 1) {
                RemoveRedMsg(packet);
            }
        });
    }

    /**
     * Plain chat line of type 0 headed by the sender's nickname, which is used as given even when
     * empty.
     */
    public void handleTextMsg(TCSimpleUserInfo userInfo, String text) {
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(userInfo.nickname);
        entity.setContext(text);
        entity.setType(0);
        notifyMsg(entity);
    }

    /**
     * Starts reading the Bluetooth device only if it is already connected and its panel number
     * equals panelNum. panelNum is "1" until createRoom succeeds and returns the room's value.
     */
    @Override
    protected void initData() {


        if (BluetoothDeviceManager.getInstance().isConnected() &&
                panelNum.equals(BluetoothDeviceManager.getInstance().getPanelNum())) {
            BluetoothDeviceManager.getInstance().connect(null, 1,
                    true, TrainType.RUN1, new BluetoothDeviceManager.DeviceCallback() {
                        @Override
                        public void blueConnectState(boolean isConnect) {
                        }

                        @Override
                        public void onFinish(HashMap<String, Object> receiveData) {
                        }

                        @Override
                        public void onEnd() {
                        }

                        public void onRssi(int rssi) {

                        }

                        @Override
                        public void onFristMessage(HashMap<String, Object> map) {
                            Log.i("Debug-I", "onFristMessage");
                            // The "distance" value is divided by 1000 before formatting, so "2500"
                            // becomes 2.5f, which is then passed to ranking as text; onMessage
                            // repeats this for each later reading.
                            float length = NumberUtils.parseFloat(MapUtils.getString(map, "distance")) / 1000;
                            String distance = NumberUtils.format(length);
                            ranking(distance);
                        }

                        @Override
                        public void onMessage(HashMap<String, Object> map) {
                            Log.i("Debug-I", "onMessage");
                            //获取当前跑步数据
                            float length = NumberUtils.parseFloat(MapUtils.getString(map, "distance")) / 1000;
                            String distance = NumberUtils.format(length);
                            ranking(distance);
                        }

                        @Override
                        public void onFail(String msg) {
                        }
                    });
        }

    }

    /**
     * The touch lambda reads mTCSwipeAnimationController only when an event arrives, so assigning
     * it a few lines later works as long as no touch comes first. Both adapters wrap the same
     * lists that notifyMsg and notifyRedMsg change.
     */
    protected void initView2() {
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_root);
        relativeLayout.setOnTouchListener((v, event) -> mTCSwipeAnimationController.processEvent(event));
        RelativeLayout rootLL = (RelativeLayout) findViewById(R.id.rl_controllLayer);
        mTCSwipeAnimationController = new TCSwipeAnimationController(this, isLandscape, false);
        mTCSwipeAnimationController.setAnimationView(rootLL);


        mListViewMsg = (ListView) findViewById(R.id.im_msg_listview);
        mListViewRed = (ListView) findViewById(R.id.im_red_listview);
        mHeartLayout = (TCHeartLayout) findViewById(R.id.heart_layout);

        mInputTextMsgDialog = new TCInputTextMsgDialog(this, R.style.InputDialog);
        mInputTextMsgDialog.setmOnTextSendListener(this);


        mChatMsgListAdapter = new TCChatMsgListAdapter(this, mListViewMsg, mArrayListChatEntity);
        mListViewMsg.setAdapter(mChatMsgListAdapter);

        mChatRedListAdapter = new TCChatRedListAdapter(this, mListViewRed, mArrayListRedEntity);
        mListViewRed.setAdapter(mChatRedListAdapter);
        // Tapping a listed red packet opens the receive dialog again for that packet.
        mListViewRed.setOnItemClickListener((parent, view, position, id) -> {
            handleRedMsg(mArrayListRedEntity.get(position));
        });

        //弹幕区
        master.flame.danmaku.controller.IDanmakuView mDanmakuView = (master.flame.danmaku.controller.IDanmakuView) findViewById(R.id.danmakuView);
        mDanmuMgr = new TCDanmuMgr(this);
        mDanmuMgr.setDanmakuView(mDanmakuView);

        // The ranking adapter is filled only by runnable, which replaces its whole content on each
        // tick.
        rankingListview = (ListView) viewUtils.getView(R.id.im_Run_listview);
        liveRankingAdapter = new LiveRankingAdapter(this);
        rankingListview.setAdapter(liveRankingAdapter);


    }

    /**
     * Back does not finish the activity directly; it goes through the confirmation that stops
     * publishing and shows the summary.
     */
    @Override
    public void onBackPressed() {
        showComfirmDialog("当前正在直播，是否退出直播？", false);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            showComfirmDialog("当前正在直播，是否退出直播？", false);

        } else if (id == R.id.btn_message_input) {
            showInputMsgDialog();

        } else if (id == R.id.btn_hongbao) {
            // The popup exists only after room creation, so this button is ignored before then.
            if (redWindow != null)
                redWindow.show(relativeLayout);
        } else if (id == R.id.rinkTitle2) {
            // Toggles the ranking panel between shown and hidden.
            if (viewUtils.getView(R.id.rinkingLayout).getVisibility() == View.VISIBLE) {
                viewUtils.setVisible(R.id.rinkingLayout, false);
            } else {
                viewUtils.setVisible(R.id.rinkingLayout, true);

            }
        }
    }

    /**
     * The extras are read and the window flags set before super.onCreate. requestWindowFeature
     * only takes effect before a content view is set. The ready flag set here is cleared again in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();

        BaseContext.instance.setReady(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserId = intent.getStringExtra("user_id");
        mPushUrl = intent.getStringExtra("publish_url");
        mTitle = intent.getStringExtra("room_title");
        mCoverPicUrl = intent.getStringExtra("cover_pic");
        isLandscape = intent.getBooleanExtra("play_type", false);

        mHeadPicUrl = intent.getStringExtra("user_headpic");
        Log.i("Debug-I", "mHeadPicUrl:" + mHeadPicUrl);
        mNickName = intent.getStringExtra("user_nick");
        typeId = intent.getStringExtra("user_location");
        streamId = intent.getStringExtra("file_id");
        groupId = intent.getStringExtra("intent_string");
        super.onCreate(savedInstanceState);
    }

    /**
     * Hook run after createRoom succeeds and panelNum has been stored; the base version only logs.
     */
    protected void onCreateRoomSucess() {
        Log.i("Debug-I", "onCreateRoomSucess");
    }

    @Override
    public void onDebugLog(String log) {
        TXLog.d(TAG, log);
    }

    /**
     * Clearing the handler stops the ranking loop and drops pending red-list posts. The danmaku
     * manager is destroyed and nulled before the room is stopped, and the phone listener is
     * unregistered with LISTEN_NONE.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);

        if (mDanmuMgr != null) {
            mDanmuMgr.destroy();

            mDanmuMgr = null;
        }

        stopPublish();
        if (mPhoneListener != null) {
            TelephonyManager tm = (TelephonyManager) BaseContext.instance.getSystemService(Service.TELEPHONY_SERVICE);
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
        BaseContext.instance.setReady(false);
    }

    /**
     * Any room error ends the broadcast with the error text shown in the error dialog.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        showErrorAndQuit(errorMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * This and the pusher, kick-out and PK callbacks that follow are empty, so those room events
     * have no effect here.
     */
    @Override
    public void onGetPusherList(List<PusherInfo> pusherList) {

    }

    @Override
    public void onKickOut() {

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
     * Ignored once the activity is finishing. cmd must be numeric text, or Integer.valueOf throws
     * NumberFormatException. Codes 4, 0, 3, 9, 1 and 2 map to praise, text, text danmaku, gift
     * danmaku, join and quit. Any other value is dropped, and red-packet and ranking codes arrive
     * only through onRecvRoomTextMsg.
     */
    @Override
    public void onRecvRoomCustomMsg(String roomId, String userId, String userName, String userAvatar, String cmd, String message) {
        if (isFinishing())
            return;
        TCSimpleUserInfo userInfo = new TCSimpleUserInfo(userId, userName, userAvatar);
        switch (Integer.valueOf(cmd).intValue()) {
            case 4:
                handlePraiseMsg(userInfo);
                break;
            case 0:
                handleTextMsg(userInfo, message);
                break;
            case 3:
                handleDanmuMsg(userInfo, message, 0);
                break;
            case 9:
                handleDanmuMsg(userInfo, message, 1);
                break;
            case 1:
                handleMemberJoinMsg(userInfo);
                break;
            case 2:
                handleMemberQuitMsg(userInfo);
                break;
        }
    }

    /**
     * Uses the same cmd codes as the custom-message path, plus 8 (new red packet), 10 (red packet
     * gone) and 24 (another user's distance). Nothing is handled once the activity is finishing.
     */
    @Override
    public void onRecvRoomTextMsg(String roomId, String userId, String userName, String userAvatar, String text, int cmd,
                                  HashMap<String, Object> map) {
        if (isFinishing())
            return;
        TCSimpleUserInfo userInfo = new TCSimpleUserInfo(userId, userName, userAvatar);
        RedPack redPacket = null;


        switch (cmd) {
            case 8:
                try {
                    // The packet is read from the map's "redpack" entry; any exception while
                    // reading drops the whole message after logging.
                    redPacket = MapUtils.getObject(map, "redpack", RedPack.class);
                } catch (Exception e) {
                    //收到红包消息，若丢弃
                    Log.i("Debug-I", "handleRedMsg  解析错误");
                    e.printStackTrace();
                    return;
                }
                handleRedMsg(redPacket); //收到红包信息
                break;
            case 10:

                try {
                    redPacket = MapUtils.getObject(map, "redpack", RedPack.class);
                } catch (Exception e) {
                    //收到红包消息，若丢弃
                    Log.i("Debug-I", "handleRedMsg  解析错误");
                    e.printStackTrace();
                    return;
                }

                RemoveRedMsg(redPacket);
                break;
            case 4:
                handlePraiseMsg(userInfo);
                break;
            case 0:
                handleTextMsg(userInfo, text);
                break;
            case 3:
                handleDanmuMsg(userInfo, text, 0);
                break;
            case 1:
                handleMemberJoinMsg(userInfo);
                break;
            case 2:
                handleMemberQuitMsg(userInfo);
                break;
            case 9:
                handleDanmuMsg(userInfo, text, 1);
                break;
            case 24:
                // Shares isRinkViewFrist with ranking(), so whichever distance arrives first,
                // remote or local, starts the refresh loop exactly once.
                if (isRinkViewFrist) {
                    mHandler.sendEmptyMessage(101);
                    viewUtils.setVisible(R.id.rinkTitle, true);

                }
                isRinkViewFrist = false;
                // An existing entry only gets its distance updated, so the name and icon from that
                // user's first cmd 24 message are kept; for example, text "2.5" stores 2.5f.
                if (rankingMap.containsKey(userId)) {
                    UserRanking userRanking = rankingMap.get(userId);
                    userRanking.setDistance(NumberUtils.parseFloat(text));
                    rankingMap.put(userId, userRanking);
                } else {
                    UserRanking userRanking = new UserRanking();
                    userRanking.setUserId(userId);
                    userRanking.setUserName(userName);
                    userRanking.setIcon(userAvatar);
                    userRanking.setDistance(NumberUtils.parseFloat(text));
                    rankingMap.put(userId, userRanking);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A closed room ends the broadcast the same way as an error.
     */
    @Override
    public void onRoomClosed(String roomId) {
        TXLog.w(TAG, "room closed");
        showErrorAndQuit("房间已解散");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Empty text is ignored, and text over 160 UTF-8 bytes is refused with a toast. For example,
     * 53 Chinese characters at 3 bytes each give 159 bytes and are sent, while 54 give 162 and are
     * refused. The local echo is added before sending and stays whatever the send result is.
     */
    @Override
    public void onTextSend(String msg, boolean danmuOpen) {
        if (msg.length() == 0) {
            return;
        }
        try {
            if (msg.getBytes("utf8").length > 160) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }


        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName("我:");
        entity.setContext(msg);
        entity.setType(0);
        notifyMsg(entity);

        // cmd 3 and cmd 0 are the same codes that onRecvRoomTextMsg treats as danmaku text and
        // plain text. With danmaku on, the host's own stored icon and name are also shown locally.
        if (danmuOpen) {
            if (mDanmuMgr != null)
                mDanmuMgr.addDanmu(LoginManager.getInstance().getPref("icon_url"), LoginManager.getInstance().getPref("username"), msg);
            mLiveRoom.sendRoomTextMsg(msg, 3, new LiveRoom.SendTextMessageCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(TAG, "sendRoomTextMsg error:");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "sendRoomTextMsg success:");
                }
            });
        } else {
            mLiveRoom.sendRoomTextMsg(msg, 0, new LiveRoom.SendTextMessageCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(TAG, "sendRoomTextMsg error:");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "sendRoomTextMsg success:");
                }
            });

        }
    }

    /**
     * Holds every runner's latest distance keyed by user id: the host's own entry from ranking()
     * and others' from cmd 24. runnable copies its values into rankings on each tick.
     */
    private HashMap<String, UserRanking> rankingMap = new HashMap<>();
    private List<UserRanking> rankings = new ArrayList<>();
    /**
     * True until the first distance arrives from either side; clearing it keeps the
     * self-rescheduling loop from being started twice.
     */
    private boolean isRinkViewFrist = true;

    /**
     * Records the host's own distance under the stored "user_id" pref, then broadcasts it as cmd
     * 24 so viewers build the same ranking. The broadcast is skipped while mLiveRoom is still
     * null.
     */
    public void ranking(String distance) {
        if (isRinkViewFrist) {
            mHandler.sendEmptyMessage(101);
        }
        // the refresh loop reschedules itself, so it must be started only once
        isRinkViewFrist = false;
        if (viewUtils.getView(R.id.rinkTitle).getVisibility() != View.VISIBLE) {
            viewUtils.setVisible(R.id.rinkTitle, true);
        }
        if (rankingMap.containsKey(LoginManager.getInstance().getPref("user_id"))) {
            UserRanking userRanking = rankingMap.get(LoginManager.getInstance().getPref("user_id"));
            userRanking.setDistance(NumberUtils.parseFloat(distance));
            rankingMap.put(LoginManager.getInstance().getPref("user_id"), userRanking);
        } else {
            UserRanking userRanking = new UserRanking();
            userRanking.setUserId(LoginManager.getInstance().getPref("user_id"));
            userRanking.setUserName(LoginManager.getInstance().getPref("username"));
            userRanking.setIcon(LoginManager.getInstance().getPref("icon_url"));
            userRanking.setDistance(NumberUtils.parseFloat(distance));
            rankingMap.put(LoginManager.getInstance().getPref("user_id"), userRanking);
        }
        if (mLiveRoom != null)
            mLiveRoom.sendRoomTextMsg(distance, 24, (LiveRoom.SendTextMessageCallback) null);
    }

    /**
     * One refresh tick: it copies the map, sorts by UserRanking's natural order, replaces the
     * adapter content and the "排行榜N人" count, then sends 101 so it runs again 2000 ms later.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            rankings = new ArrayList<>(rankingMap.values());
            Collections.sort(rankings);
            liveRankingAdapter.clear();
            liveRankingAdapter.addAll(rankings);
            viewUtils.setText(R.id.rankingNum, "排行榜" + rankings.size() + "人");
            mHandler.sendEmptyMessage(101);
        }
    };

    /**
     * The order matters: mLiveRoom must exist before startPublish, and the views before any
     * message arrives. stopPublish and getStreamId dereference mLiveRoom, so they rely on this
     * method having run. The phone listener is given the same LiveRoom.
     */
    public void setData() {
        mLiveRoom = TCLiveRoomMgr.getLiveRoom(this);
        initView2();

        if (TextUtils.isEmpty(mNickName)) {
            mNickName = mUserId;
        }
        mLiveRoom.updateSelfUserInfo(mNickName, mHeadPicUrl);
        startPublish();

        mPhoneListener = new TXPhoneStateListener(mLiveRoom);
        TelephonyManager tm = (TelephonyManager) BaseContext.instance.getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * A single instance is reused; showErrorAndQuit checks isAdded so repeated errors do not add
     * it twice.
     */
    private ErrorDialogFragment mErrDlgFragment = new ErrorDialogFragment();
    /**
     * Registered in setData and unregistered and nulled in onDestroy.
     */
    private PhoneStateListener mPhoneListener = null;

    /**
     * With two buttons, publishing stops only when the right-hand "确定" is chosen, which then opens
     * the summary. With a single button, publishing stops at once and the message only informs.
     */
    public void showComfirmDialog(String message, Boolean singleButton) {
        if (!singleButton) {
            DialogHelper.getInstance().showMessageDialog(this, message, "取消", "确定",
                    choice -> {
                        if (choice == DialogHelper.ButtonAction.RIGHT) {
                            DialogHelper.getInstance().dismissDialog();
                            stopPublish();
                            showDetailDialog();
                        }
                    });
        } else {
            stopPublish();
            DialogHelper.getInstance().showSingleButtonMessage(this, message, "确定", (View.OnClickListener) view -> {
                DialogHelper.getInstance().dismissDialog();
            });
        }

    }

    /**
     * Locks the screen to portrait and shows a non-cancelable summary with heart and total-viewer
     * counts formatted as plain integers. A freshly built fragment is never already added, so the
     * show branch is the one that runs.
     */
    public void showDetailDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DialogFragment dialog = new DetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("heartCount", String.format(Locale.CHINA, "%d", lHeartCount));
        bundle.putString("totalMemberCount", String.format(Locale.CHINA, "%d", lTotalMemberCount));

        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        if (dialog.isAdded()) {
            dialog.dismiss();
        } else {
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Stops publishing first, then adds the error fragment only if it is not already shown and the
     * activity is not finishing. commitAllowingStateLoss lets the commit go through even after the
     * activity's state has been saved.
     */
    protected void showErrorAndQuit(String errorMsg) {
        stopPublish();
        if (!mErrDlgFragment.isAdded() && !isFinishing()) {
            Bundle args = new Bundle();
            args.putString("errorMsg", errorMsg);
            mErrDlgFragment.setArguments(args);
            mErrDlgFragment.setCancelable(false);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(mErrDlgFragment, "loading");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * Protected pair so that a subclass can wrap or replace the room creation in startPublishImpl.
     */
    protected void startPublish() {
        startPublishImpl();

    }

    /**
     * The listener is set before createRoom so that room events reach this activity from the
     * start. On success, panelNum and the cover are taken from the server result and the
     * red-packet popup is built with the new room id; on failure the activity quits with the error
     * text.
     */
    protected void startPublishImpl() {
        mLiveRoom.setLiveRoomListener(this);
        mLiveRoom.setPauseImage(BitmapFactory.decodeResource(getResources(), R.drawable.pause_publish));
        mLiveRoom.createRoom(mCoverPicUrl, mTitle, typeId, streamId, isLandscape, groupId, new LiveRoom.CreateRoomCallback() {
            @Override
            public void onSuccess(String roomId, ApiResult apiResult) {
                Log.w(TAG, String.format("创建直播间%s成功", roomId));
                panelNum = MapUtils.getString(apiResult.getResultMap(), "panelNum");
                onCreateRoomSucess();
                redWindow = new RedPacketPopup(TCLiveBasePublisherActivity.this, true, roomId);
                mCoverPicUrl = MapUtils.getString(apiResult.getResultMap(), "cover_pic");
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                Log.w(TAG, String.format("创建直播间错误, code=%s,error=%s", errorCode, errorInfo));
                showErrorAndQuit("创建直播房间失败,Error:" + errorInfo);
            }
        });
    }

    /**
     * Default panel number compared in initData until createRoom replaces it.
     */
    private String panelNum = "1";

    /**
     * Sends an empty cmd 5 message, deletes the room and then detaches the listener, so no further
     * room callbacks reach this activity. The confirm dialog, showErrorAndQuit and onDestroy all
     * call it, so one exit can run it more than once.
     */
    protected void stopPublish() {
        mLiveRoom.sendRoomTextMsg("", 5, new LiveRoom.SendTextMessageCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "sendRoomTextMsg error:");
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "sendRoomTextMsg success:");
            }
        });
        mLiveRoom.deleteRoom(new LiveRoom.ExitRoomCallback() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                Log.e(TAG, "exitRoom failed, errorCode = " + errorCode + " errMessage = " + errorInfo);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "exitRoom Success");
            }
        });
        mLiveRoom.setLiveRoomListener(null);
    }


    @Override
    public void triggerSearch(String searchKey, Bundle searchFilterParamBundle) {


        super.triggerSearch(searchKey, searchFilterParamBundle);
    }
}
