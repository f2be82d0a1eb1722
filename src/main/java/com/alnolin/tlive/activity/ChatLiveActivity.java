/*
 * Runs a one-to-one or group chat screen on the Tencent IM SDK and, for groups, an embedded
 * live-broadcast banner. initView reads the intent extras, wires the list, input panel and title,
 * then starts a ChatPresenter. The presenter calls back through the ChatView methods (showMessage,
 * showDraft, showRevokeMessage, onSendMessage*), and these mutate messageList, which is shared
 * with ChatMessageAdapter. For groups, getLives fetches the current broadcast into liveItem and
 * may start a TXLivePlayer. onPause and onResume stop and restart that player, using isLive and
 * mPausing to decide. User actions such as the camera, gallery, file picker, preview, group
 * profile and video picker return through onActivityResult and are keyed by the request-code
 * constants.
 */
package com.alnolin.tlive.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.adapter.ChatMessageAdapter;
import app.chat.core.manager.ConversationManager;
import app.chat.redpack.dialog.RedPacketPopup;
import app.chat.message.ChatMessage;
import app.chat.message.CustomMessage;
import app.chat.message.FileMessage;
import app.chat.message.ImageMessage;
import app.chat.message.RedPackMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;
import app.im.notify.NotificationHelper;
import app.im.notify.MessageParser;
import app.im.notify.VoiceRecorder;

import com.jw.im.ui.ChageUserActivity;
import com.jw.im.ui.GroupProfileActivity;
import com.jw.im.ui.ImagePreviewActivity;
import com.jw.im.wiget.TemplateTitle;
import com.jw.im.wiget.VoiceSendingView;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.tlive.R;
import com.alnolin.tlive.common.widget.ChatLiveInput;
import com.alnolin.tlive.play.TCLivePlayerActivity;
import com.alnolin.tlive.utils.GetPathFromUri;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天窗
 * 调用ChatPresenter加载与发送聊天数据{@link ChatPresenter#getMessage(TIMMessage)}
 */
public class ChatLiveActivity extends BaseActivity implements ChatView {
    private static final String TAG = "ChatActivity";
    /**
     * Request code for GroupProfileActivity; a RESULT_OK reply posts an "updata_del_group"
     * ApiResult carrying identify and closes this chat.
     */
    private static final int DELE = 600;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;
    public static final int VIDEO_CHANGE = 500;
    /**
     * Shared with the adapter, which is given this same list in initView, so every add or remove
     * here must be followed by adapter.notifyDataSetChanged() to show on screen; index 0 is the
     * oldest loaded message.
     */
    private List<ChatMessage> messageList = new ArrayList<>();
    private ChatPresenter presenter;
    private ChatMessageAdapter adapter;
    private ListView listView;
    /**
     * Set by sendPhoto before the camera starts and read back when
     * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE returns; stays null if the temp file could not be
     * created, in which case the capture result is ignored.
     */
    private File tempFile;
    private ChatLiveInput input;
    private String identify;
    private TIMConversationType type;
    private VoiceRecorder recorder = new VoiceRecorder();
    private VoiceSendingView voiceSendingView;
    private String titleStr;
    private RedPacketPopup redWindow;
    private RelativeLayout relativeLayout;
    /**
     * Main-thread handler used only to schedule resetTitle after a typing notice.
     */
    private Handler handler = new Handler();

    /**
     * Counts the characters of the decimal form, so a minus sign counts: 305 gives 3 and -12 gives
     * 3.
     */
    private static int getNumLength(int num) {
        return String.valueOf(num).length();
    }

    /**
     * Builds the text that the copy action puts on the clipboard. Only elements whose type ordinal
     * is 1 are cast to TIMTextElem and appended, in element order; every other element is skipped.
     * An empty list, or one with no such element, returns an empty builder, and the copy action
     * reports that as a failure.
     */
    public static SpannableStringBuilder getString(List<TIMElem> list, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType().ordinal() == 1) {
                builder.append(((TIMTextElem) list.get(i)).getText());
            }
        }

        return builder;
    }

    /**
     * Packs the four extras that initView reads back. A null type is accepted, and initView then
     * falls back to C2C.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type, String name, String faceUrl) {
        Intent intent = new Intent(context, ChatLiveActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("faceUrl", faceUrl);
        context.startActivity(intent);
    }

    /**
     * 显示图片预览
     */
    private void showImagePreview(String path) {
        // A null path comes from a failed Uri lookup; returning here means nothing is previewed or
        // sent. The preview screen answers with IMAGE_PREVIEW, and that handler does the actual
        // send.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(ChatLiveActivity.this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, IMAGE_PREVIEW);
    }

    /**
     * 取消录音
     */
    @Override
    public void cancelSendVoice() {
        // Resets and hides the indicator and stops the recorder, but unlike endSendVoice it builds
        // no VoiceMessage, so the recording is dropped.
        voiceSendingView.reset();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stop();
    }

    /**
     * 清除聊天消息
     */
    @Override
    public void clearAllMessage() {
        // Only empties the shared list; the adapter reflects the change at its next
        // notifyDataSetChanged.
        messageList.clear();
    }

    /**
     * 结束录音
     */
    @Override
    public void endSendVoice() {
        voiceSendingView.reset();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stop();
        // The recorder is stopped first so getDuration and getPath refer to the finished
        // recording; a duration below 1 is rejected with a toast instead of being sent.
        if (recorder.getDuration() < 1) {
            Toast.makeText(this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
        } else {
            ChatMessage message = new VoiceMessage(recorder.getDuration(), recorder.getPath());
            presenter.sendMessage(message.getMessage());
        }
    }

    @Override
    protected void initData() {

    }

    public void getLives() {
        // Asks the server for the broadcast list of this group id; the loading dialog shown by
        // initView is dismissed in the handleResult callback, and only a SUCCESS code changes the
        // banner.
        ApiClient.getInstance().liveList("liveList", identify, result -> ApiClient.getInstance().handleResult(result, code -> {
            DialogHelper.getInstance().dismissDialog();
            if (code == ResultCode.SUCCESS) {
                // Only the first broadcast is used; an empty list hides the whole live banner.
                List list = MapUtils.getList(result.getResultMap(), "broadcastList");
                if(list.size()>0){
                    liveItem = (Map) list.get(0);
                    liveView.setVisibility(View.VISIBLE);
                    // Status "1" is the only case that starts playback: it sets isLive, builds a
                    // fresh player, picks FLV or RTMP from flv_url and keeps the screen on while
                    // the video plays.
                    if("1".equals(MapUtils.getString(liveItem, "status"))){
                        isLive = true;
                        yuGaoView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        setPlayer();
                        int playType = getPlayType(MapUtils.getString(liveItem, "flv_url"));
                        mTXLivePlayer.setPlayerView(mTXCloudVideoView);
                        mTXLivePlayer.startPlay(MapUtils.getString(liveItem, "flv_url"),playType);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }else if("2".equals(MapUtils.getString(liveItem, "status"))){
                        yuGaoView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        liveNameTv.setText(MapUtils.getString(liveItem, "title"));
                        liveTimeTv.setText(MapUtils.getString(liveItem, "begin_time"));
                    }else if("4".equals(MapUtils.getString(liveItem, "status"))){
                        yuGaoView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        liveNameTv.setText(MapUtils.getString(liveItem, "title"));
                        liveTimeTv.setText("正在直播");

                    }else{
                        liveView.setVisibility(View.GONE);
                    }

                }else{
                    liveView.setVisibility(View.GONE);
                }
            }
        }));
    }
    /**
     * Restores the conversation name after the typing notice set in showMessage; it is posted with
     * a 3-second delay.
     */
    private Runnable resetTitle = new Runnable() {
        @Override
        public void run() {
            TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
            title.setTitleText(titleStr);
        }
    };
    @Override
    protected int setContentById() {
        return R.layout.activity_chat_live;
    }
    protected TXCloudVideoView mTXCloudVideoView;
    private TextView liveNameTv,liveTimeTv;
    private View videoView;
    /**
     * First entry of the server's broadcastList, set by getLives; onClick and onResume read its
     * fields through MapUtils.
     */
    private Map<String,Object> liveItem;
    private TXLivePlayer mTXLivePlayer;
    /**
     * True only after getLives started playback and until the player reports a network disconnect;
     * gates the live() action and the pause and resume player handling.
     */
    private boolean isLive;
    private TXLivePlayConfig mTXLivePlayConfig;
    /**
     * Set when onPause stopped the player, so onResume restarts it only once and only if it was
     * stopped there.
     */
    protected boolean mPausing = false;
    @Override
    protected void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The early return below means presenter, adapter and listView are never assigned when the
        // peer is the logged-in user.
        identify = getIntent().getStringExtra("identify");
        // 不能与自己聊天
        if (LoginManager.getInstance().getPref("user_id").equals(identify)) {
            finish();
            return;
        }
        // A missing or non-serializable type extra falls back to a one-to-one conversation.
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        if (type == null) {
            type = TIMConversationType.C2C;
        }
        relativeLayout = (RelativeLayout) findViewById(R.id.root);
        mTXCloudVideoView=(TXCloudVideoView) findViewById(R.id.video_view);
        liveView = findViewById(R.id.liveView);
        yuGaoView = findViewById(R.id.yuGaoView);
        liveNameTv = (TextView) findViewById(R.id.live_nameTv);
        liveTimeTv = (TextView) findViewById(R.id.live_timeTv);
        videoView = findViewById(R.id.videoView);
        input = (ChatLiveInput) findViewById(R.id.input_panel);
        input.setChatView(this);
        // Group chats alone fetch the live banner and show the red-packet entry; the broadcast
        // button additionally needs the broadcast_en preference to equal "1".
        if(type == TIMConversationType.Group){
            DialogHelper.getInstance().showLoadingDialog(this, false);
            getLives();
            input.setRedShow();
            if("1".equals(LoginManager.getInstance().getPref("broadcast_en"))){
                input.setLiveShow();
            }

        }
        titleStr = getIntent().getStringExtra("name");
        String faceUrl = getIntent().getStringExtra("faceUrl");
        // The presenter is created before the adapter and list, but it is only started at the end
        // of this method, after every view it calls back into has been assigned.
        presenter = new ChatPresenter(this, identify, type);
        adapter = new ChatMessageAdapter(this, R.layout.item_message, messageList, faceUrl);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // With normal transcript mode the list follows new rows only when it is already at the
        // bottom, so new items do not pull away a user reading older history.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Tapping the list collapses the input panel; returning false lets the list still scroll
        // and open context menus.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    input.setInputMode(ChatLiveInput.InputMode.NONE);
                }
                return false;
            }
        });
        // firstItem remembers the top visible row so the idle callback knows whether the user has
        // reached the top.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // When scrolling stops at the top, loads the page older than the oldest shown
                // message, or the latest page when the list is empty; results arrive in
                // showMessage(List).
                if (state == SCROLL_STATE_IDLE && firstItem == 0) {
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });
        // Long-pressing a row calls onCreateContextMenu, which offers only the actions valid for
        // that message.
        registerForContextMenu(listView);

        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
        // Group titles also get a button that opens the group profile with DELE, so leaving or
        // deleting the group there closes this screen; the red-packet popup used by sendRed is
        // only created in this branch.
        switch (type) {
            case C2C:
                title.setTitleText(titleStr);
                break;
            case Group:
                title.setMoreImg(R.drawable.btn_group);
                title.setMoreImgAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatLiveActivity.this, GroupProfileActivity.class);
                        intent.putExtra("identify", identify);
                        startActivityForResult(intent, DELE);
                    }
                });
                redWindow = new RedPacketPopup(this, false, identify);

                title.setTitleText(titleStr);
                break;
        }
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        // Started last because its callbacks use listView, adapter, input and voiceSendingView.
        presenter.start();
    }

    /**
     * 发起群直播，已在直播时不可发起
     */
    @Override
    public void live() {
        // Blocks a new broadcast while one is already playing in this group.
        if(isLive){
            ToastUtils.show(ProjectContext.context,"已有群在线课程，暂不能发布");
        }else{
            try {
                // The broadcast screen is looked up by class name at run time; if that class is
                // absent, the exception is only printed and nothing opens.
                startActivity(new Intent(this,Class.forName("com.alnolin.live.activity.ChangeLiveActivity")).putExtra("intent_string",identify));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether a newly added message should scroll the list to the end. Adapters with 3 or
     * fewer rows always count as at the bottom. Otherwise the threshold is getCount() minus 6:
     * with 20 rows, adapterCount is 17 and a last visible position of 14 or more passes. The
     * chosen child's bottom must then be within the list's bottom edge.
     */
    protected boolean isLastItemVisible() {
        if (adapter == null || adapter.isEmpty() || adapter.getCount() <= 3) {
            return true;
        }
        final int adapterCount = adapter.getCount() - 3;
        final int lastVisibleItemPosition = listView.getLastVisiblePosition();
        if (lastVisibleItemPosition >= adapterCount - 3) {
            // The child index is capped at getChildCount() minus 3 before getChildAt; a null child
            // falls through to false.
            final int childIndex = Math.min(lastVisibleItemPosition - listView.getFirstVisiblePosition(), listView.getChildCount() - 3);
            final View lastVisibleChild = listView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= listView.getBottom();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Not chained to the else-if below, but the request codes differ, so at most one branch
        // runs; the camera wrote to tempFile through EXTRA_OUTPUT, so its path is previewed rather
        // than data.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && tempFile != null) {
                showImagePreview(tempFile.getPath());
            }
        }
        // Gallery picks and camera shots both go through the preview screen; the image is sent
        // only when IMAGE_PREVIEW comes back.
        if (requestCode == IMAGE_STORE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = FileUtils.getPathFromUri(this, data.getData());
                showImagePreview(path);
            }
        } else if (requestCode == FILE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                sendFile(FileUtils.getPathFromUri(this, data.getData()));
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // isOri comes from the preview screen and is passed to ImageMessage together with
                // the path.
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                Log.i("Debug-I", "path0:" + path);
                File file = new File(path);
                Log.i("Debug-I", "file.exists()  " + file.exists() + "  file.length()  :  " + file.length() + "  isFile   " + file.isFile() + "   " + file.getAbsolutePath());
                if (!file.exists()) {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                    return;
                }
                // inJustDecodeBounds reads only the header, so outWidth can be checked without
                // loading the bitmap into memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Rejected only when the file is empty and also has no decodable width; an empty
                // file that still yields a width passes.
                if (file.length() == 0 && options.outWidth == 0) {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; exactly that size is still
                // sent because the test is strictly greater.
                if (file.length() > 10 * 1024 * 1024) {
                    Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                    return;
                }
                ChatMessage message = new ImageMessage(path, isOri);
                presenter.sendMessage(message.getMessage());
            }
        } else if (requestCode == DELE) {
            // The group id travels to other listeners through the app-wide BaseContext post before
            // this chat closes.
            if (resultCode == Activity.RESULT_OK) {
                ApiResult apiResult = new ApiResult();
                apiResult.setTaskId("updata_del_group");
                apiResult.setResultString(identify);
                BaseContext.instance.post(apiResult);
                finish();
            }
        } else if (requestCode == VIDEO_CHANGE){
            // The picked video Uri is resolved to a file path; files of 20 * 1024 * 1024 =
            // 20,971,520 bytes or more are refused, so exactly 20 MiB is rejected.
            if (resultCode == Activity.RESULT_OK) {
                String realPath = GetPathFromUri.getPath(this, data.getData());
                Log.d("Debug-D", "v_path="+realPath);
                if (FileUtils.getFileSize(realPath) >= 20 * 1024 * 1024) {
                    ToastUtils.show(ProjectContext.context,"文件过大，不能发送");
                    return;
                }
                ChatMessage message = new VideoMessage(realPath, true);
                presenter.sendMessage(message.getMessage());

            }
        }
    }
    /**
     * Banner views assigned in initView: liveView wraps the whole banner, and yuGaoView is the
     * preview panel for statuses "2" and "4".
     */
    private View liveView, yuGaoView;
    @Override
    public void onClick(View v) {
        // The close button hides only the preview panel; the rest of the banner stays.
        if(v.getId() == R.id.close){
            yuGaoView.setVisibility(View.GONE);
        }else if(v.getId() == R.id.GREIv){
            Intent intent = new Intent(this, TCLivePlayerActivity.class);
            intent.putExtra("play_url", MapUtils.getString(liveItem, "flv_url"));
            intent.putExtra("intent_string", MapUtils.getString(liveItem, "user_id"));
            // play_type is a boolean, true only when orientation is "1"; the other extras are
            // copied verbatim from liveItem for the full-screen player.
            intent.putExtra("play_type", "1".equals(MapUtils.getString(liveItem, "orientation")));
            intent.putExtra("pusher_id", MapUtils.getString(liveItem, "broadcast_id"));
            intent.putExtra("pusher_name", MapUtils.getString(liveItem, "username"));
            intent.putExtra("pusher_avatar", MapUtils.getString(liveItem, "icon_url"));
            intent.putExtra("member_count", MapUtils.getString(liveItem, "view_count"));
            intent.putExtra("group_id", MapUtils.getString(liveItem, "group_id"));
            intent.putExtra("cover_pic", MapUtils.getString(liveItem, "cover_pic"));
            intent.putExtra("timestamp", MapUtils.getString(liveItem, "begin_time"));
            intent.putExtra("room_title", MapUtils.getString(liveItem, "title"));
            intent.putExtra("file_id", MapUtils.getString(liveItem, "stream_id"));
            intent.putExtra("panelNum", MapUtils.getString(liveItem, "panelNum"));
            startActivity(intent);
        }else if(v.getId() == R.id.yuGaoView){
            Log.i("Debug-I", "onClick   " + MapUtils.getString(liveItem, "status"));
            // Only status "4" opens anything from the preview panel, loading playback_url in the
            // in-app browser.
            if("4".equals(MapUtils.getString(liveItem, "status"))){
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_string", MapUtils.getString(liveItem, "playback_url"));
                startActivity(intent);
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 1 to 6 match those added in onCreateContextMenu, and info.position indexes
        // messageList directly.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ChatMessage message = messageList.get(info.position);
        switch (item.getItemId()) {
            case 1:
                // Deletes the local copy first, then removes the row by position and refreshes.
                message.deleteLocal();
                messageList.remove(info.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // Resend removes the failed entry and sends the same TIMMessage again; on success,
                // onSendMessageSuccess appends it back at the end.
                messageList.remove(message);
                presenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
            case 4:
                // The presenter performs the revoke; the list is redrawn when showRevokeMessage is
                // called back.
                presenter.revokeMessage(message.getMessage());
                break;
            case 5:
                // 消息转发
                ConversationManager.getInstance().setForwardMessage(message);
                startActivity(new Intent(ChatLiveActivity.this, ChageUserActivity.class));
                break;
            case 6:
                // All elements are copied out because getString takes a List; only text elements
                // contribute to the copied string.
                TIMMessage timMessage = message.getMessage();
                ArrayList<TIMElem> list = new ArrayList<>();
                for (int i = 0; i < timMessage.getElementCount(); i++) {
                    list.add(timMessage.getElement(i));
                }
                SpannableStringBuilder text = getString(list, this);
                if (TextUtils.isEmpty(text.toString())) {
                    ToastUtils.show(ProjectContext.context,"内容错误，复制失败");
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    //将文本内容放到系统剪贴板里。
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", text.toString()));
                    ToastUtils.show(ProjectContext.context,"已复制到粘贴板");
                }

                break;
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Delete is always offered; each further item depends on the message class or its send
        // state.
        ChatMessage message = messageList.get(info.position);
        menu.add(0, 1, 0, getString(R.string.chat_del));
        if (message.isSendFailed()) {
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        }
        if (message instanceof ImageMessage || message instanceof FileMessage || message instanceof VideoMessage) {
            menu.add(0, 3, 0, getString(R.string.chat_save));
        }
        // Red packets and custom messages are never offered revoke, even when canRevoke is true.
        if (message.canRevoke() && !(message instanceof RedPackMessage) && !(message instanceof CustomMessage)) {
            menu.add(0, 4, 0, getString(R.string.chat_revoke));
        }
        // Forwarding is limited to image, text and video messages that did not fail to send.
        if ((message instanceof ImageMessage || message instanceof TextMessage || message instanceof VideoMessage) && !message.isSendFailed()) {
            menu.add(0, 5, 0, getString(R.string.chat_transmit));
        }
        if (message instanceof TextMessage) {
            menu.add(0, 6, 0, getString(R.string.chat_copy));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter, if one was created, after the base class has been torn down.
        if (presenter != null) {
            // The null check matters because initView returns before creating the presenter when
            // the peer is the logged-in user.
            presenter.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-empty input is stored as a text draft; an empty one clears any earlier draft,
        // which showDraft restores on the next visit.
        if (input.getText().length() > 0) {
            ChatMessage message = new TextMessage(input.getText());
            presenter.saveDraft(message.getMessage());
        } else {
            presenter.saveDraft(null);
        }
        // Leaving the screen marks the conversation read and removes pending notifications.
        presenter.readMessages();
        NotificationHelper.getInstance().clearNotifications();
        // The player is stopped and detached from its view only once, and mPausing records that so
        // onResume knows to restart it.
        if(isLive) {
            if (mTXLivePlayer != null && !mPausing) {
                mTXLivePlayer.stopPlay(true);
                mTXLivePlayer.setPlayerView(null);
                mPausing = true;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isLive) {
            // The video area is shown again and playback restarts with the same flv_url and a play
            // type recomputed by getPlayType.
            if (mTXLivePlayer != null && mPausing) {
                videoView.setVisibility(View.VISIBLE);
                mPausing = false;
                mTXLivePlayer.setPlayerView(mTXCloudVideoView);
                mTXLivePlayer.startPlay(MapUtils.getString(liveItem, "flv_url"),getPlayType(MapUtils.getString(liveItem, "flv_url")));
            }
    }

    }
    protected int getPlayType(String mPlayURL){
        if(!mPlayURL.startsWith("rtmp://") && (mPlayURL.startsWith("http://") || mPlayURL.startsWith("https://")) && mPlayURL.contains(".flv")){
            return TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        } else{
            return TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        }
    }

    public void setPlayer(){
        // Each call creates a new config and player; getLives calls this once per status-"1"
        // response.
        mTXLivePlayConfig= new TXLivePlayConfig();
        mTXLivePlayer= new TXLivePlayer(this);
        // Auto-adjusted cache with both bounds at 2.0 seconds pins the buffer at 2 seconds.
        mTXLivePlayConfig.setAutoAdjustCacheTime(true);
        mTXLivePlayConfig.setMaxAutoAdjustCacheTime(2.0f);
        mTXLivePlayConfig.setMinAutoAdjustCacheTime(2.0f);
        mTXLivePlayer.setConfig(mTXLivePlayConfig);
        mTXLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        mTXLivePlayer.setPlayListener(new ITXLivePlayListener() {
                                          @Override
                                          public void onPlayEvent(int event, Bundle param) {
                                              // A network disconnect clears isLive and hides the
                                              // video, so later pause and resume calls leave the
                                              // player alone.
                                              if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                                                isLive=false;
                                                  videoView.setVisibility(View.GONE);
                                              }else if (event == TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION) {
                                                  // Width and height come from EVT_PARAM1 and
                                                  // EVT_PARAM2; the render mode changes only when both
                                                  // are positive, and both ratio branches set
                                                  // RENDER_MODE_ADJUST_RESOLUTION.
                                                  int width = param.getInt(TXLiveConstants.EVT_PARAM1, 0);
                                                  int height = param.getInt(TXLiveConstants.EVT_PARAM2, 0);
                                                  if (width > 0 && height > 0) {
                                                      if ((float) height / width > 1.3f) {
                                                          mTXLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                                                      } else {
                                                          mTXLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                                                      }
                                                  }
                                              }
                                          }

                                          @Override
                                          public void onNetStatus(Bundle status) {
                                          }
                                      });
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Matches the failed message by unique id; only error code 80001 sets an error text on the
        // row and refreshes it, and any other code changes nothing here.
        long id = message.getMsgUniqueId();
        for (ChatMessage item : messageList) {
            if (item.getMessage().getMsgUniqueId() == id) {
                if (code == 80001) {
                    item.setErrorText(getString(R.string.chat_content_bad));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // A successful send is appended through the same path as an incoming message.
        showMessage(message);
    }

    /**
     * 选择文件
     */
    @Override
    public void sendFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, FILE_CODE);
    }

    /**
     * 选择图片
     */
    @Override
    public void sendImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_STORE);
    }

    /**
     * 拍照
     */
    @Override
    public void sendPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断系统中是否有处理该 Intent 的 Activity
        if (intent.resolveActivity(getPackageManager()) != null) {
            // The file name includes the current time in milliseconds, so successive photos do not
            // reuse a name.
            tempFile = FileUtils.createTempFile("TempImage", "tempPhoto" + System.currentTimeMillis() + ".jpg");
            Uri imageUri = null;
            if (tempFile != null) {
                // From API 24, file Uris passed to another app raise FileUriExposedException, so a
                // MediaStore content Uri pointing at the temp file is created instead.
                if (Build.VERSION.SDK_INT >= 24) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    imageUri = Uri.fromFile(tempFile);
                }
            }
            // If the temp file could not be created, EXTRA_OUTPUT is null; the camera still
            // starts, but the result is ignored because tempFile is null.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * 发送红包
     */
    @Override
    public void sendRed() {
        // Shows the popup anchored at the root layout; redWindow exists only for group chats.
        redWindow.show(relativeLayout);
    }

    /**
     * 发送文本消息
     */
    @Override
    public void sendText() {
        ChatMessage message = new TextMessage(input.getText());
        presenter.sendMessage(message.getMessage());
        // The input is cleared after the message is built, so the sent text is not affected.
        input.setText("");
    }

    @Override
    public void sendVideo(String path) {
        ChatMessage message = new VideoMessage(path);
        presenter.sendMessage(message.getMessage());
    }

    /**
     * 发送正在输入请求
     */
    @Override
    public void sending() {
        // Typing notices are sent only in one-to-one chats, as online-only messages.
        if (type == TIMConversationType.C2C) {
            ChatMessage message = new CustomMessage(CustomMessage.CustomType.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Appends the restored draft to whatever text the input already holds.
        input.getText().append(TextMessage.parseDraft(draft.getElems(), this));
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message triggers only a redraw of the existing rows.
        if (message == null) {
            Log.i("Debug-I", "message == null");
            adapter.notifyDataSetChanged();
        } else {
            // Messages the parser cannot map return null and are ignored.
            ChatMessage msg = MessageParser.parseMessage(message);
            if (msg != null) {
                if (msg instanceof CustomMessage) {
                    CustomMessage customMessage = (CustomMessage) msg;
                    switch (customMessage.getCustomType()) {
                        // A typing notice changes the title instead of adding a row; removing the
                        // pending reset before posting again keeps the notice up until 3 seconds
                        // after the last notice.
                        case TYPING:
                            //收到对方正在输入的请求
                            TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
                            title.setTitleText(getString(R.string.chat_typing));
                            handler.removeCallbacks(resetTitle);
                            handler.postDelayed(resetTitle, 3000);
                            break;
                        default:
                            // 判断是否是进群或退群产生的系统消息
                            TIMCustomElem el = (TIMCustomElem) message.getElement(0);
                            try {
                                String str = new String(el.getData(), "UTF-8");
                                JSONObject jsonObject = new JSONObject(str);
                                int useraction = jsonObject.getInt("userAction");
                                String id = jsonObject.getString("ownerId");
                                // Join notices (22) are shown only when the current user joined,
                                // and leave notices (23) only when someone else left. If the
                                // payload fails to parse, the exception is printed and the message
                                // is shown anyway.
                                if (useraction == 22) {
                                    // 进群消息
                                    if (!LoginManager.getInstance().getPref("user_id").equals(id)) {
                                        return;
                                    }
                                } else if (useraction == 23) {
                                    // 退群消息
                                    if (LoginManager.getInstance().getPref("user_id").equals(id)) {
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 显示新收到的消息
                            if (messageList.size() == 0) {
                                msg.setPreviousMessage(null);
                            } else {
                                msg.setPreviousMessage(messageList.get(messageList.size() - 1).getMessage());
                            }
                            // Each appended message is linked to the current last message, or to
                            // null on an empty list, before being added to the shared list.
                            messageList.add(msg);
                            adapter.notifyDataSetChanged();
                            // The list is moved to the newest row only when the user was already
                            // near the bottom, per isLastItemVisible.
                            if (isLastItemVisible()) {
                                listView.setSelection(adapter.getCount() - 1);
                            }
                            break;
                    }
                } else {
                    // Same append-and-scroll step as the custom-message branch, for all non-custom
                    // messages.
                    if (messageList.size() == 0) {
                        msg.setPreviousMessage(null);
                    } else {
                        msg.setPreviousMessage(messageList.get(messageList.size() - 1).getMessage());
                    }
                    messageList.add(msg);
                    adapter.notifyDataSetChanged();
                    if (isLastItemVisible()) {
                        listView.setSelection(adapter.getCount() - 1);
                    }
                }
            }
        }
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // The list itself is not changed; a redraw is requested for each message whose locator
        // matches the revoked one.
        for (ChatMessage message : messageList) {
            TIMMessageExt ext = new TIMMessageExt(message.getMessage());
            if (ext.checkEquals(locator)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开始录音
     */
    @Override
    public void startSendVoice() {
        // The indicator is shown before recording starts; endSendVoice or cancelSendVoice stop
        // both.
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.start();
        recorder.start();
    }

    /**
     * 发送文件
     *
     * @param filePath 文件路径
     */
    private void sendFile(String filePath) {
        // Null comes from a Uri that could not be resolved to a path; the 10 MiB check below
        // matches the one applied to images.
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            return;
        }
        ChatMessage message = new FileMessage(filePath);
        presenter.sendMessage(message.getMessage());
        // Called only after a successful hand-off to the presenter; the early returns above leave
        // the panel as it is.
        input.hind();
    }

    @Override
    public void showMessage(List<TIMMessage> messages) {
        Log.e("Debug-E", "messages.size   " + messages.size());
        // vis counts the rows actually inserted, so the list can be kept at the row the user was
        // looking at before.
        int vis = 0;
        for (int i = 0; i < messages.size(); i++) {
            Log.e("Debug-E", "messages  :" + messages.get(i).getMsg());
            ChatMessage msg = MessageParser.parseMessage(messages.get(i));
            // Parse failures and messages in HasDeleted status are skipped and not counted.
            if (msg == null || messages.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            // Stored typing notices are never shown as rows.
            if (msg instanceof CustomMessage && ((CustomMessage) msg).getCustomType() == CustomMessage.CustomType.TYPING) {
                continue;
            }
            // For INVALID custom messages the join and leave filtering matches
            // showMessage(TIMMessage): a join by another user or a leave by the current user is
            // skipped.
            if (msg instanceof CustomMessage && ((CustomMessage) msg).getCustomType() == CustomMessage.CustomType.INVALID) {
                TIMCustomElem el = (TIMCustomElem) messages.get(i).getElement(0);
                try {
                    String str = new String(el.getData(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(str);
                    int useraction = jsonObject.getInt("userAction");
                    String id = jsonObject.getString("ownerId");
                    if (useraction == 22) {
                        // 进群消息
                        if (!LoginManager.getInstance().getPref("user_id").equals(id)) {
                            continue;
                        }
                    } else if (useraction == 23) {
                        // 退群消息
                        if (LoginManager.getInstance().getPref("user_id").equals(id)) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each kept message is inserted at index 0, so the batch lands in reverse order
                // above the existing rows; batch item i is linked to item i + 1, and the last
                // batch item is linked to null. For a batch [c, b, a], the list becomes [a, b, c,
                // ...old rows] with c linked to b and b linked to a.
                vis++;
                // Item i + 1 is linked even when that item was skipped above.
                if (i != messages.size() - 1) {
                    msg.setPreviousMessage(messages.get(i + 1));
                    messageList.add(0, msg);
                } else {
                    msg.setPreviousMessage(null);
                    messageList.add(0, msg);
                }
                continue;
            }
            vis++;
            if (i != messages.size() - 1) {
                msg.setPreviousMessage(messages.get(i + 1));
                messageList.add(0, msg);
            } else {
                msg.setPreviousMessage(null);
                messageList.add(0, msg);
            }

        }
        // One redraw for the whole batch instead of one per row.
        adapter.notifyDataSetChanged();
        // Selecting position vis puts the first previously shown row at the top, so loading
        // history does not jump the view.
        listView.setSelection(vis);
    }


}
