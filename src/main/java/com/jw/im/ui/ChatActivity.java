/*
 * Chat screen for one conversation, chosen by the extras navToChat puts in the intent.
 * ChatPresenter loads history, sends, revokes and keeps drafts, and reports back through the
 * ChatView callbacks here, which update messages, the adapter's list, kept oldest first. ChatInput
 * calls the send methods; picker and camera results come back to onActivityResult by request code,
 * and every image passes through ImagePreviewActivity before it is sent. Pausing saves the draft
 * and marks messages read, and destroying the screen stops the presenter.
 */
package com.jw.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.text.TextUtils;

import app.chat.adapter.ChatMessageAdapter;
import app.chat.message.ChatMessage;
import app.chat.message.CustomMessage;
import app.chat.message.FileMessage;
import app.chat.message.ImageMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import app.chat.message.VoiceMessage;
import app.im.notify.MediaType;
import app.im.notify.MessageParser;
import app.chat.core.utils.PlaybackManager;
import app.im.notify.VoiceRecorder;

import com.jw.im.wiget.ChatInput;
import com.jw.im.wiget.TemplateTitle;
import com.jw.im.wiget.VoiceSendingView;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.presentation.R;
import com.tencent.qcloud.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.text.TextBuilder;

/**
 * 聊天面板，负责处理所有聊天逻辑，如展示聊天消息，消息发送
 */
public class ChatActivity extends FragmentActivity implements ChatView {

    /**
     * The extra keys written here must match the ones onCreate reads: identify, type, name and
     * faceUrl.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type, String conversationName, String iconUrl) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("name", conversationName);
        intent.putExtra("faceUrl", iconUrl);
        context.startActivity(intent);
    }

    /**
     * Request codes let onActivityResult tell apart camera, gallery, file picker, preview and
     * group settings results.
     */
    private static final int IMAGE_STORE = 200;
    private static final int FILE_STORE = 300;
    private static final int IMAGE_CAPTURE = 100;
    private static final int IMAGE_PREVIEW = 400;
    private static final int CHAT_SETTING_REQ = 600;

    private String identify;
    private String conversationName;
    private TIMConversationType conversationType;
    /**
     * Index 0 is the oldest message: loaded history is put in front and new or sent messages are
     * appended at the end.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private ChatMessageAdapter messageAdapter;

    private ChatInput chatInput;
    private ListView messageListView;
    private ChatPresenter presenter;
    /**
     * Set by sendPhoto and read when the camera result comes back.
     */
    private Uri photoUri;
    private VoiceSendingView voiceSendingView;
    private VoiceRecorder voiceRecorder = new VoiceRecorder();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        identify = getIntent().getStringExtra("identify");
        // Without an identify there is no conversation to open, so the screen closes before any
        // view or presenter is set up.
        if (TextUtils.isEmpty(identify)) {
            finish();
            return;
        }
        // A missing type falls back to a one-to-one conversation.
        conversationType = (TIMConversationType) getIntent().getSerializableExtra("type");
        if (conversationType == null) {
            conversationType = TIMConversationType.C2C;
        }
        String iconUrl;
        conversationName = getIntent().getStringExtra("name");
        iconUrl = getIntent().getStringExtra("faceUrl");
        presenter = new ChatPresenter(this, identify, conversationType);
        chatInput = findViewById(R.id.input_panel);
        chatInput.setChatView(this);
        messageAdapter = new ChatMessageAdapter(this, R.layout.item_message, messages, iconUrl);
        messageListView = findViewById(R.id.list);
        messageListView.setAdapter(messageAdapter);
        //点击列表隐藏输入法面板
        messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // On touch down the input panel is switched to no mode; returning false lets the list
        // still scroll and handle clicks.
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    chatInput.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Updated on each scroll event so the idle check below knows whether the top row is
            // visible.
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When scrolling stops with row 0 visible, the oldest loaded message is passed as
                // the anchor for older history, or null when nothing is loaded yet.
                if (i == SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 0) {
                        //滑到顶部时加载更早的消息
                        presenter.getMessage(messages.size() > 0 ? messages.get(0).getMessage() : null);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int l) {
                firstVisibleItem = i;
            }
        });
        //注册菜单
        registerForContextMenu(messageListView);
        //标题栏
        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
        // Only groups get the extra title button, which opens GroupProfileActivity and expects its
        // result under CHAT_SETTING_REQ.
        switch (conversationType) {
            case C2C:
                title.setTitleText(conversationName);
                break;
            case Group:
                title.setMoreImg(R.drawable.btn_group);
                title.setMoreImgAction(view -> {
                    Intent intent = new Intent(ChatActivity.this, GroupProfileActivity.class);
                    intent.putExtra("identify", identify);
                    startActivityForResult(intent, CHAT_SETTING_REQ);
                });
                title.setTitleText(conversationName);
                break;
            default:
                break;
        }
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        // Started last, after the adapter, input panel and title exist, since its callbacks update
        // them.
        presenter.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A photo is never sent directly: its file path from photoUri goes to the preview screen
        // first, and the preview result sends it.
        if (requestCode == IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (photoUri != null) {
                    String path = photoUri.getPath();
                    if (path != null) {
                        Intent preview = new Intent(this, ImagePreviewActivity.class);
                        preview.putExtra("path", path);
                        startActivityForResult(preview, IMAGE_PREVIEW);
                    }
                }
            }
        } else if (requestCode == IMAGE_STORE) {
            if (Activity.RESULT_OK == resultCode && intent != null) {
                Uri dataUri = intent.getData();
                String path = FileUtils.getPathFromUri(this, dataUri);
                if (path != null) {
                    Intent preview = new Intent(this, ImagePreviewActivity.class);
                    preview.putExtra("path", path);
                    startActivityForResult(preview, IMAGE_PREVIEW);
                }
            }

        } else if (requestCode == FILE_STORE) {
            if (Activity.RESULT_OK == resultCode) {
                String path = FileUtils.getPathFromUri(this, intent.getData());
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, so a 12 MB file only
                        // shows a toast and nothing is sent.
                        if (file.length() > 10 * 1024 * 1024) {
                            Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ChatMessage message = new FileMessage(path);
                        presenter.sendMessage(message.getMessage());
                        chatInput.reset();
                    } else {
                        Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                    }

                }
            }

        } else if (requestCode == IMAGE_PREVIEW) {
            if (Activity.RESULT_OK == resultCode) {
                // Whether the original image is wanted comes from the preview screen and is passed
                // on to ImageMessage.
                boolean isOri = intent.getBooleanExtra("isOri", false);
                String path = intent.getStringExtra("path");
                Log.i("Debug-I", "path0:" + path);
                File file = new File(path);
                Log.i("Debug-I", "file.exists()  " + file.exists() + "  file.length()  :  " + file.length() + "  isFile   " + file.isFile() + "   " + file.getAbsolutePath());
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the image size without loading pixels; the file
                    // is refused as missing only when both its length and decoded width are 0.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if (file.length() == 0 && options.outWidth == 0) {
                        Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                    } else if (file.length() > 10 * 1024 * 1024) {
                        Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                    } else {
                        ChatMessage message = new ImageMessage(path, isOri);
                        presenter.sendMessage(message.getMessage());
                    }
                } else {
                    Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == CHAT_SETTING_REQ) {
            // On a positive result from group settings an ApiResult carrying this conversation's
            // identify is posted through BaseContext, and the chat closes.
            if (RESULT_OK == resultCode) {
                ApiResult apiResult = new ApiResult();
                apiResult.setTaskId("updata_del_group");
                apiResult.setResultString(identify);
                BaseContext.instance.post(apiResult);
                finish();
            }
        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu position indexes messages directly, so list rows and list entries must stay
        // aligned.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ChatMessage message = messages.get(info.position);
        //删除默认都有
        menu.add(0, 1, 0, getString(R.string.chat_del));
        // Item ids 1 to 4 chosen here are the cases handled in onContextItemSelected.
        if (message.isSendFailed()) {
            //重发
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        }
        if (message instanceof ImageMessage || message instanceof FileMessage || message instanceof VideoMessage) {
            //保存
            menu.add(0, 3, 0, getString(R.string.chat_save));
        }

        if (message.canRevoke()) {
            //撤回
            menu.add(0, 4, 0, getString(R.string.chat_revoke));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ChatMessage message = messages.get(info.position);
        switch (item.getItemId()) {
            case 1:
                //删除
                message.deleteLocal();
                messages.remove(info.position);
                messageAdapter.notifyDataSetChanged();

                break;
            case 2:
                //重发
                messages.remove(message);
                presenter.sendMessage(message.getMessage());
                break;
            case 3:
                //保存 图片 文件 视频
                message.save();
                break;
            case 4:
                // The outcome comes back through showRevokeMessage.
                presenter.revokeMessage(message.getMessage());
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Non-empty input is saved as a text draft; empty input saves null.
        if (chatInput.getText().length() > 0) {
            ChatMessage draft = new TextMessage(chatInput.getText());
            presenter.saveDraft(draft.getMessage());
        } else {
            presenter.saveDraft(null);
        }
        // Marking messages read and stopping playback happen on every pause, not only when leaving
        // the chat.
        presenter.readMessages();
        PlaybackManager.getInstance().stop();
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage msg) {
        //消息发送失败
        long id = msg.getMsgUniqueId();
        // Failures are matched by unique id; only code 80001 sets error text, other codes leave
        // the entry unchanged.
        for (ChatMessage message : messages) {
            if (message.getMessage().getMsgUniqueId() == id && code == 80001) {
                //失败原因是消息包含敏感词
                message.setErrorText(getString(R.string.chat_content_bad));
                messageAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onSendMessageSuccess(TIMMessage msg) {
        // A sent message is shown the same way as a received one.
        showMessage(msg);
    }


    @Override
    public void sendFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, FILE_STORE);
    }

    @Override
    public void sendImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_STORE);
    }

    @Override
    public void sendPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Runs only when some app can take the photo; photoUri is updated only when the temp file
        // is created.
        if (intent.resolveActivity(getPackageManager()) != null) {
            MediaType type = MediaType.IMG;
            File photoFile = FileUtils.createTempFile("IMG");
            if (photoFile != null) {
                photoUri = Uri.fromFile(photoFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, IMAGE_CAPTURE);
        }
    }

    @Override
    public void sendText() {
        ChatMessage message = new TextMessage(chatInput.getText());
        presenter.sendMessage(message.getMessage());
        // The input is cleared only after the message has been handed to the presenter.
        chatInput.setText("");
    }

    @Override
    public void sendVideo(String body) {
        ChatMessage message = new VideoMessage(body);
        presenter.sendMessage(message.getMessage());
    }

    @Override
    public void sendRed() {

    }

    @Override
    public void live() {

    }

    @Override
    public void sending() {
        // Typing notices go only to one-to-one chats and are sent as online messages.
        if (conversationType == TIMConversationType.C2C) {
            ChatMessage message = new CustomMessage(CustomMessage.CustomType.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    @Override
    public void startSendVoice() {
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.start();
        voiceRecorder.start();
    }

    @Override
    public void cancelSendVoice() {
        voiceSendingView.reset();
        voiceSendingView.setVisibility(View.GONE);
        voiceRecorder.stop();
    }

    @Override
    public void endSendVoice() {
        voiceSendingView.reset();
        voiceSendingView.setVisibility(View.GONE);
        voiceRecorder.stop();
        // A recording shorter than 1, in the units VoiceRecorder reports, is dropped with a toast.
        if (voiceRecorder.getDuration() < 1) {
            Toast.makeText(this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
        } else {
            ChatMessage message = new VoiceMessage(voiceRecorder.getDuration(), voiceRecorder.getPath());
            presenter.sendMessage(message.getMessage());
        }
    }

    @Override
    public void showMessage(List<TIMMessage> messages) {
        // Counts the messages actually added, so setSelection lands on the first previously shown
        // message; e.g. 3 kept entries put the view at position 3.
        int index = 0;
        // The batch arrives newest first: each kept entry is put at index 0, so a batch [C, B, A]
        // ends up as [A, B, C, older shown...]; each entry's previous is the next, older batch
        // entry, and the last one gets null.
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage mMessage = MessageParser.parseMessage(messages.get(i));
            // Unparseable and deleted messages are skipped and do not count toward index.
            if (mMessage == null
                    || messages.get(i).status() == TIMMessageStatus.HasDeleted)
                continue;

            if (mMessage instanceof CustomMessage
                    && ((CustomMessage) mMessage).getCustomType() == CustomMessage.CustomType.TYPING) {
                //忽略正在输入提示
            } else if (mMessage instanceof CustomMessage
                    && ((CustomMessage) mMessage).getCustomType() == CustomMessage.CustomType.INVALID) {
                //userAction 22 只给 ownerId 本人看，23 不给 ownerId 本人看
                TIMCustomElem customElem = (TIMCustomElem) messages.get(i).getElement(0);
                // If the payload cannot be read or parsed, the message is still shown.
                try {
                    String string = new String(customElem.getData(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(string);
                    int custom_type = jsonObject.getInt("userAction");
                    String ownerId = jsonObject.getString("ownerId");

                    if (custom_type == 22 && !LoginManager.getInstance().getPref("user_id").equals(ownerId)) {
                        continue;
                    }
                    if (custom_type == 23 && LoginManager.getInstance().getPref("user_id").equals(ownerId)) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ++index;
                if (i != messages.size() - 1) {
                    mMessage.setPrevious(messages.get(i + 1));
                    this.messages.add(0, mMessage);
                } else {
                    mMessage.setPrevious((TIMMessage) null);
                    this.messages.add(0, mMessage);
                }
            } else {
                ++index;
                if (i != messages.size() - 1) {
                    mMessage.setPrevious(messages.get(i + 1));
                    this.messages.add(0, mMessage);
                } else {
                    mMessage.setPrevious((TIMMessage) null);
                    this.messages.add(0, mMessage);
                }
            }
        }

        messageAdapter.notifyDataSetChanged();
        //定位到新加载的消息之后
        messageListView.setSelection(index);
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message only refreshes the rows, e.g. after a status change of a message already
        // in the list.
        if (message == null) {
            messageAdapter.notifyDataSetChanged();
        } else {
            ChatMessage mMessage = MessageParser.parseMessage(message);
            if (mMessage == null)
                return;
            if (mMessage instanceof CustomMessage) {
                switch (((CustomMessage) mMessage).getCustomType()) {
                    case TYPING:
                        //对方正在输入，3 秒后恢复标题
                        TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
                        title.setTitleText(getString(R.string.chat_typing));
                        // Removing the pending task first means each new typing notice restarts
                        // the 3 second wait instead of queueing several restores.
                        handler.removeCallbacks(restoreTitleTask);
                        handler.postDelayed(restoreTitleTask, 3000);
                        break;
                    default:
                        TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
                        try {
                            String string = new String(customElem.getData(), "UTF-8");
                            JSONObject jsonObject = new JSONObject(string);
                            int custom_type = jsonObject.getInt("userAction");
                            String ownerId = jsonObject.getString("ownerId");

                            if (custom_type == 22 && !LoginManager.getInstance().getPref("user_id").equals(ownerId)) {
                                return;
                            }
                            if (custom_type == 23 && LoginManager.getInstance().getPref("user_id").equals(ownerId)) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The new message's previous is the current last message, or null when the
                        // list is empty.
                        if (this.messages.size() == 0) {
                            mMessage.setPrevious((TIMMessage) null);
                        } else {
                            mMessage.setPrevious(this.messages.get(this.messages.size() - 1).getMessage());
                        }

                        this.messages.add(mMessage);
                        this.messageAdapter.notifyDataSetChanged();
                        // Scrolls to the newest row after each appended message.
                        this.messageListView.setSelection(this.messageAdapter.getCount() - 1);
                        break;
                }
            } else {
                if (this.messages.size() == 0) {
                    mMessage.setPrevious((TIMMessage) null);
                } else {
                    mMessage.setPrevious(this.messages.get(this.messages.size() - 1).getMessage());
                }

                this.messages.add(mMessage);
                this.messageAdapter.notifyDataSetChanged();
                this.messageListView.setSelection(this.messageAdapter.getCount() - 1);
            }
        }

    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // The adapter is refreshed when any loaded message matches the locator; the list itself is
        // not changed here.
        for (ChatMessage message : this.messages) {
            TIMMessageExt ext = new TIMMessageExt(message.getMessage());
            if (ext.checkEquals(locator))
                messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // The draft is appended to whatever text is already in the input.
        chatInput.getText().append(TextMessage.parseDraft(draft.getElems(), ChatActivity.this));
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearAllMessage() {
        messages.clear();
    }

    /**
     * Puts back the conversation name that a typing notice replaced.
     */
    private Runnable restoreTitleTask = new Runnable() {
        @Override
        public void run() {
            TemplateTitle title = (TemplateTitle) findViewById(R.id.chat_title);
            title.setTitleText(ChatActivity.this.conversationName);
        }
    };


}
