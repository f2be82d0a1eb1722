/*
 * Keeps a list of group conversations only, plus one group-management entry. The presenter created
 * in initView leads to initView(List), which clears the shared list and adds each group once an
 * asynchronous detail lookup shows it is not AVChatRoom. Other conversation types are ignored.
 * updateMessage drops C2C and custom messages and re-queries the group-management item for system
 * messages. Other messages replace the matching group entry with one carrying the new last
 * message, and refresh sorts and redraws.
 */
package com.alnolin.mine.ui.fragment;

import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.chat.adapter.ConversationAdapter;
import app.chat.message.ConversationBase;
import app.chat.message.ConversationItem;
import app.chat.message.CustomMessage;
import app.chat.im.message.GroupManageConversation;
import app.im.notify.MessageParser;

import com.alnolin.commonbase.support.DialogHelper;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyMeta;
import com.tencent.qcloud.presentation.R;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.presentation.viewfeatures.GroupManageMessageView;
import com.ralrolor.projectframe.base.ProjectFragment;
import com.ralrolor.projectframe.base.model.ApiResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 会话列表界面
 */
public class GroupConversationFragment extends ProjectFragment implements ConversationView, GroupManageMessageView {

    /**
     * The adapter reads this same list, so changes show once notifyDataSetChanged runs. Entries
     * are ConversationItem objects or the single GroupManageConversation.
     */
    private List<ConversationBase> conversations = new LinkedList<>();
    private ConversationAdapter adapter;
    private ListView listView;
    private ConversationPresenter conversationPresenter;
    private GroupManageConversation groupManageMessage;
    private GroupManagerPresenter groupManagerPresenter;

    @Override
    protected void initView() {
        listView = rootView.findViewById(R.id.list);
        adapter = new ConversationAdapter(getActivity(), R.layout.item_conversation, conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                conversations.get(position).navToDetail(getActivity());
                // After the group-management entry is opened, its latest item is queried again.
                if (conversations.get(position) instanceof GroupManageConversation) {
                    groupManagerPresenter.getGroupManageLastMessage();
                }
            }
        });

        conversationPresenter = new ConversationPresenter(this);
        groupManagerPresenter = new GroupManagerPresenter(this);
        conversationPresenter.getConversation();
        registerForContextMenu(listView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    @Override
    public void initView(List<TIMConversation> conversationList) {
        conversations.clear();
        // Reset because clear() removed the old entry, so the next onGetGroupManageLastMessage
        // appends a new one.
        groupManageMessage = null;
        for (final TIMConversation conversation : conversationList) {
            switch (conversation.getType()) {
                // Only Group conversations are considered; C2C and System fall to default and are
                // ignored.
                case Group:
                    List<String> users = new ArrayList<>();
                    users.add(conversation.getPeer());
                    // Looks up one group id and reads only the first detail entry. AVChatRoom
                    // groups and peer "0" are skipped, and errors drop the group.
                    TIMGroupManagerExt.getInstance().getGroupDetailInfo(users, new TIMValueCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess(Object o) {
                            List<TIMGroupDetailInfo> list = (List<TIMGroupDetailInfo>) o;
                            if (!"AVChatRoom".equals(list.get(0).getGroupType())
                                    && !("0").equals(conversation.getPeer())) {
                                conversations.add(new ConversationItem(conversation));
                                // Each group that arrives triggers its own sort and redraw.
                                refresh();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        // Runs once per rebuild, after the loop has only queued the lookups.
        groupManagerPresenter.getGroupManageLastMessage();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ConversationItem conversationItem = (ConversationItem) conversations.get(adapterInfo.position);
        // Item id 1 is the delete option; the entry is removed locally only when the presenter
        // reports success.
        if (item.getItemId() == 1) {
            if (conversationItem != null && conversationPresenter.delConversation(conversationItem.getType(), conversationItem.getIdentify())) {
                conversations.remove(conversationItem);
                adapter.notifyDataSetChanged();
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ConversationBase conversation = conversations.get(info.position);
        // The group-management entry is not a ConversationItem, so it gets no delete option.
        if (conversation instanceof ConversationItem) {
            menu.add(0, 1, 0, getString(R.string.conversation_del));
        }
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        // Only the "updata_del_group" task is handled; its result string is the identifier to
        // remove.
        if ("updata_del_group".equals(result.getTaskId())) {
            removeConversation(result.getResultString());
        }
    }

    @Override
    public void onGetGroupManageMessage(TIMGroupPendencyMeta meta, List<TIMGroupPendencyItem> pendencyItems) {

    }

    @Override
    public void onGetGroupManageLastMessage(TIMGroupPendencyItem pendencyItem, long unRead) {
        Log.i("Debug-I", "onGetGroupManageLastMessage");

        // The first call after a rebuild appends the entry and later calls update it, so there is
        // never a second one.
        if (groupManageMessage == null) {
            groupManageMessage = new GroupManageConversation(pendencyItem);
            conversations.add(groupManageMessage);
        } else {
            groupManageMessage.setPendencyItem(pendencyItem);
        }
        groupManageMessage.setUnreadCount(unRead);
        Collections.sort(conversations);

        // Drawn 500 ms after the sort; refresh sorts once more before notifying.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }


    private Handler handler = new Handler();
    private boolean firstResume = true;


    @Override
    public void onResume() {
        super.onResume();
        // The first resume keeps a loading dialog up for 500 ms, closes it and then redraws; later
        // resumes redraw at once.
        if (firstResume) {
            DialogHelper.getInstance().showLoading(getActivity());
            handler.postDelayed(() -> {
                DialogHelper.getInstance().dismissLoading();
                refresh();
            }, 500);
        } else {
            refresh();
        }
        firstResume = false;
    }

    @Override
    public void refresh() {
        Collections.sort(conversations);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void removeConversation(String id) {
        // Removes only the first matching identifier, skipping null identifiers; an unknown id
        // changes nothing.
        Iterator<ConversationBase> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            ConversationBase conversation = iterator.next();
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(id)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (ConversationBase conversation : conversations) {
            // A matching group id only triggers a redraw; the entries are left as they are.
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // One-to-one messages never touch this list.
        if (message.getConversation().getType() == TIMConversationType.C2C) {
            return;
        }

        if (message.getConversation().getType() == TIMConversationType.System) {
            groupManagerPresenter.getGroupManageLastMessage();
            return;
        }
        // Every custom message is dropped here, whatever its payload.
        if (MessageParser.parseMessage(message) instanceof CustomMessage) {
            return;
        }
        if (TIMElemType.GroupSystem == message.getElement(0).getType()) {
            if (MessageParser.parseMessage(message) instanceof CustomMessage) {
                return;
            }
            ConversationItem item = new ConversationItem(message.getConversation());
            Iterator<ConversationBase> iterator = conversations.iterator();
            while (iterator.hasNext()) {
                ConversationBase conversation = iterator.next();
                if (item.equals(conversation)) {
                    item = (ConversationItem) conversation;
                    iterator.remove();
                    break;
                }
            }
            item.setLastMessage(MessageParser.parseMessage(message));
            // A "0" identifier is not re-added, so an existing "0" entry matched above is removed.
            if (!"0".equals(item.getIdentify())) {
                conversations.add(item);
                Collections.sort(conversations);
                refresh();
            }
            return;
        }
        // Any message still here is treated as a group message: a detail lookup, AVChatRoom groups
        // skipped, then the same replace-and-sort update.
        List<String> users = new ArrayList<>();
        users.add(message.getConversation().getPeer());
        TIMGroupManagerExt.getInstance().getGroupDetailInfo(users, new TIMValueCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(Object o) {
                List<TIMGroupDetailInfo> list = (List<TIMGroupDetailInfo>) o;
                if (!"AVChatRoom".equals(list.get(0).getGroupType())
                        && !(MessageParser.parseMessage(message) instanceof CustomMessage)) {
                    ConversationItem item = new ConversationItem(message.getConversation());
                    Iterator<ConversationBase> iterator = conversations.iterator();
                    while (iterator.hasNext()) {
                        ConversationBase conversation = iterator.next();
                        if (item.equals(conversation)) {
                            item = (ConversationItem) conversation;
                            iterator.remove();
                            break;
                        }
                    }
                    item.setLastMessage(MessageParser.parseMessage(message));
                    if (!"0".equals(item.getIdentify())) {
                        conversations.add(item);
                        Collections.sort(conversations);
                        refresh();
                    }
                }
            }
        });
    }

}
