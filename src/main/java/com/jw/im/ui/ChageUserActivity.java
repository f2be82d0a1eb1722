/*
 * Lists the user's conversations as targets for forwarding one message taken from
 * ConversationManager, and sends a copy of that message to the row the user taps. initData reads
 * the pending message, and initView builds the list and asks ConversationPresenter for
 * conversations, which come back through initView(List). One-to-one conversations are added at
 * once, while each group is added only after its own asynchronous group-detail lookup succeeds,
 * and each such addition re-sorts the list. A tap stores the target in a field, fills one reused
 * dialog with a preview, and the send button sends a copy plus an optional typed note before
 * closing the screen.
 */
package com.jw.im.ui;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.chat.adapter.ConversationAdapter;
import app.chat.core.manager.ConversationManager;
import app.chat.message.ChatMessage;
import app.chat.message.ConversationBase;
import app.chat.message.ConversationItem;
import app.chat.message.ImageMessage;
import app.chat.message.TextMessage;
import app.chat.message.VideoMessage;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.R;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择转发目标的会话列表界面
 */
public class ChageUserActivity extends BaseActivity implements ConversationView {

    private ListView listView;
    private ConversationAdapter conversationAdapter;
    /**
     * Backing list of the adapter: it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it; group lookups append to it later from their callbacks.
     */
    private List<ConversationBase> conversations = new LinkedList<>();
    CommonViewHolder transmitDialog;

    /**
     * Only the first onResume shows the loading view and delays refresh by 500 ms; later resumes
     * refresh at once.
     */
    private boolean firstResume = true;

    private CommonNavBar navBar;
    private Dialog dialog;
    private ConversationPresenter conversationPresenter;
    /**
     * Read once in initData; every preview and every send on this screen uses this same message.
     */
    private ChatMessage forwardMessage;
    /**
     * Target of the latest tap; the send handler reads it, and cancel and onDestroy clear it.
     */
    private TIMConversation conversation;

    @Override
    protected void initData() {
        forwardMessage = ConversationManager.getInstance().getForwardMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        conversation = null;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("转发");

        listView = (ListView) viewUtils.findView(R.id.list);
        conversationAdapter = new ConversationAdapter(this, R.layout.item_chage_user, conversations);
        listView.setAdapter(conversationAdapter);
        //点击会话后弹出转发确认框
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The target is resolved from the tapped row's type and identify, so it is looked up
            // again on every tap rather than kept per row.
            conversation = TIMManager.getInstance().getConversation(conversations.get(position).getType(), conversations.get(position).getIdentify());

            ChatMessage forwardMessage = this.forwardMessage;
            ConversationBase selected = conversations.get(position);

            // The dialog and its view holder are built only on the first tap and reused, so later
            // taps just refill the name, avatar, preview and listeners; the width is 80% of the
            // screen, e.g. 1080 px gives 864 px.
            if (dialog == null) {
                dialog = new Dialog(this, R.style.BaseDialog);
                transmitDialog = CommonViewHolder.inflate(this, R.layout.layout_transmit_dialog);
                dialog.setContentView(transmitDialog.getItemView());
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                    attributes.gravity = Gravity.CENTER;
                    window.setAttributes(attributes);
                }
            }
            transmitDialog.setText(R.id.nameTv, selected.getName());
            ImageLoader.loadHeadImage(this, selected.getAvatar(), (ImageView) transmitDialog.getView(R.id.headIcon));
            // Text shows its content and hides the image area; image shows a thumbnail without the
            // play icon; video shows its snapshot with the play icon.
            if (forwardMessage instanceof TextMessage) {
                TextMessage msg = (TextMessage) forwardMessage;
                transmitDialog.setVisible(R.id.contentTv, true);
                transmitDialog.setText(R.id.contentTv, msg.getContent());
                transmitDialog.setVisible(R.id.ivLayout, false);
            } else if (forwardMessage instanceof ImageMessage) {
                ImageMessage msg = (ImageMessage) forwardMessage;
                // Takes the first element of the underlying message as the image element.
                TIMImageElem elem = (TIMImageElem) forwardMessage.getMessage().getElement(0);
                transmitDialog.setVisible(R.id.contentTv, false);
                transmitDialog.setVisible(R.id.ivLayout, true);
                transmitDialog.setVisible(R.id.playIv, false);
                // Only the Thumb entry is used: a cached file is decoded directly, otherwise it is
                // downloaded to the cache path for its uuid and ThumbDownloadCallback receives the
                // result.
                for (TIMImage image : elem.getImageList()) {
                    if (image.getType() == TIMImageType.Thumb) {
                        String uuid = image.getUuid();
                        if (FileUtils.isCached(uuid)) {
                            transmitDialog.setImageBitmap(R.id.iv, BitmapFactory.decodeFile(FileUtils.getCachePath(uuid)));
                        } else {
                            image.getImage(FileUtils.getCachePath(uuid), new ThumbDownloadCallback(this, uuid));
                        }
                    }
                }

            } else if (forwardMessage instanceof VideoMessage) {
                TIMVideoElem elem = (TIMVideoElem) forwardMessage.getMessage().getElement(0);
                transmitDialog.setVisible(R.id.contentTv, false);
                transmitDialog.setVisible(R.id.ivLayout, true);
                transmitDialog.setVisible(R.id.playIv, true);
                if (FileUtils.isCached(elem.getSnapshotInfo().getUuid())) {
                    transmitDialog.setImageBitmap(R.id.iv, BitmapFactory.decodeFile(FileUtils.getCachePath(elem.getSnapshotInfo().getUuid()), new BitmapFactory.Options()));
                } else {
                    // A snapshot not yet cached is downloaded to the cache path keyed by its uuid,
                    // with VideoSnapshotCallback handling the result.
                    elem.getSnapshotInfo().getImage(FileUtils.getCachePath(elem.getSnapshotInfo().getUuid()), new VideoSnapshotCallback(this, elem));
                }
                transmitDialog.setImageBitmap(R.id.iv, BitmapFactory.decodeFile(FileUtils.getCachePath(elem.getSnapshotInfo().getUuid()), new BitmapFactory.Options()));
            }
            EditText et = (EditText) transmitDialog.getView(R.id.et);
            transmitDialog.setOnClickListener(R.id.cancleTv, view1 -> {
                conversation = null;
                dialog.dismiss();
            });
            // The original is copied into a new TIMMessage before sending, and the copy is also
            // posted to MessageEvent so other listeners see it; dialog and activity close right
            // away without waiting for either send callback.
            transmitDialog.setOnClickListener(R.id.sendTv, view1 -> {
                TIMMessage message = forwardMessage.getMessage();
                showLoding();
                TIMMessage timMessage = new TIMMessage();
                timMessage.copyFrom(message);
                conversation.sendMessage(timMessage, new SendMessageCallback(this));
                MessageEvent.getInstance().onNewMessage(timMessage);
                // A non-empty note goes out as a second, separate text message after the forwarded
                // one.
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    message = new TextMessage(et.getText().toString()).getMessage();
                    conversation.sendMessage(message, new SendTextCallback(this));
                    MessageEvent.getInstance().onNewMessage(message);
                }
                dialog.dismiss();
                finish();
            });
            dialog.show();
        });
        //初始化会话控制器，初始化后会收到管理器结果回调
        conversationPresenter = new ConversationPresenter(this);
        // Conversations arrive asynchronously through initView(List) below, which fills the list
        // the adapter shows.
        conversationPresenter.getConversation();
        //注册 ListVIew 长按事件，context menu
        registerForContextMenu(listView);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_chage_user;
    }

    //获取会话成功
    @Override
    public void initView(List<TIMConversation> conversations) {
        // The list is rebuilt from scratch, but group entries come back later, one callback per
        // group.
        this.conversations.clear();
        for (final TIMConversation conversation : conversations) {
            switch (conversation.getType()) {
                case C2C:
                    // A peer of "0" is never added, for either conversation type.
                    if (!"0".equals(conversation.getPeer()))
                        this.conversations.add(new ConversationItem(conversation));
                    break;
                case Group:
                    List<String> groupName = new ArrayList<>();
                    groupName.add(conversation.getPeer());
                    //直播群不作为转发目标
                    TIMGroupManagerExt.getInstance().getGroupDetailInfo(groupName, new TIMValueCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess(Object o) {
                            // One group id was requested, so the first entry of the result
                            // describes it.
                            List<TIMGroupDetailInfo> groupInfo = (List<TIMGroupDetailInfo>) o;
                            TIMGroupDetailInfo info = groupInfo.get(0);
                            if (!"AVChatRoom".equals(info.getGroupType())) {
                                // Skips a group already present, e.g. when initView runs again and
                                // a lookup from the earlier run returns after the group was added;
                                // lookup errors add nothing.
                                if (!"0".equals(conversation.getPeer()) && !containsConversation(conversation)) {
                                    ChageUserActivity.this.conversations.add(new ConversationItem(conversation));
                                    // Each group added triggers its own sort and adapter update.
                                    refresh();
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A conversation matches an entry only when both the type and the peer/identify agree.
     */
    private boolean containsConversation(TIMConversation conversation) {
        for (ConversationBase item : conversations) {
            if (item.getType() == conversation.getType() && conversation.getPeer().equals(item.getIdentify())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void updateMessage(TIMMessage msg) {

    }

    //刷新会话
    @Override
    public void refresh() {
        // Ordering comes from the natural ordering of ConversationBase.
        Collections.sort(conversations);
        conversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {

    }

    @Override
    public void removeConversation(String identify) {

    }


    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            showLoding();
            handler.postDelayed(() -> {
                closeLoding();
                refresh();
            }, 500);
        } else {
            refresh();
        }
        firstResume = false;
    }

    /**
     * Created with the activity, so delayed tasks run on the thread that built it.
     */
    private Handler handler = new Handler();
}
