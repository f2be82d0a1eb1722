/*
 * Keeps the chat conversation list: one-to-one, group and system conversations plus a single
 * group-management entry. The presenter created in initView leads to initView(List), which
 * rebuilds the shared conversations list that the adapter reads directly. Incoming messages reach
 * updateMessage, which replaces the matching entry with one carrying the new last message and
 * re-sorts. Group entries wait on an asynchronous group-detail lookup, so they are added from SDK
 * callbacks in no fixed order. Changes end in refresh, which sorts the list and notifies the
 * adapter.
 */
package com.alnolin.mine.ui.fragment;

import android.os.Handler;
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
import app.chat.message.RedEndMessage;
import app.im.notify.MessageParser;

import com.alnolin.commonbase.support.DialogHelper;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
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

import org.json.JSONObject;

/**
 * 会话列表界面
 */
public class ConversationFragment extends ProjectFragment implements ConversationView, GroupManageMessageView {

    /**
     * The adapter is built over this same list, so every add, remove or sort here shows after
     * notifyDataSetChanged. Entries are ConversationItem objects or the one
     * GroupManageConversation.
     */
    private List<ConversationBase> conversations = new LinkedList<>();
    private ConversationAdapter adapter;
    private ListView listView;
    private ConversationPresenter conversationPresenter;
    /**
     * Null after each rebuild until onGetGroupManageLastMessage runs, then reused, so the list
     * holds at most one group-management entry.
     */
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
                // Positions map straight onto the conversations list because no header view is
                // added to this ListView.
                conversations.get(position).navToDetail(getActivity());
            }
        });

        // Both presenters report back through the ConversationView and GroupManageMessageView
        // methods this fragment implements. getConversation starts the initial load.
        conversationPresenter = new ConversationPresenter(this);
        groupManagerPresenter = new GroupManagerPresenter(this);
        conversationPresenter.getConversation();
        // Registration is what lets onCreateContextMenu offer the delete option on long press.
        registerForContextMenu(listView);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    /**
     * Rebuilds the list. C2C conversations are added at once unless the peer is "0", and system
     * conversations are always added. Group conversations are added only after an asynchronous
     * detail lookup, so they can arrive after this method returns; each is shown as it arrives.
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        conversations.clear();
        // Reset because clear() has just dropped the old entry; the next
        // onGetGroupManageLastMessage then creates and appends a fresh one.
        groupManageMessage = null;
        for (final TIMConversation conversation : conversationList) {
            switch (conversation.getType()) {
                case C2C:
                    // A C2C peer of "0" is skipped; the group and message paths apply the same "0"
                    // check.
                    if (!"0".equals(conversation.getPeer()))
                        conversations.add(new ConversationItem(conversation));
                    break;
                case Group:
                    List<String> users = new ArrayList<>();
                    users.add(conversation.getPeer());
                    // Looks up one group id, and the callback reads only the first detail entry.
                    // AVChatRoom groups and peer "0" are left out, and lookup errors drop the
                    // group without notice.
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
                                // Each arriving group refreshes on its own, so n groups cause n
                                // sorts and redraws.
                                refresh();
                            }
                        }
                    });
                    break;
                case System:
                    conversations.add(new ConversationItem(conversation));
                    break;

            }
        }
        // Runs once per rebuild, right after the loop has queued the group lookups, not after they
        // have finished.
        groupManagerPresenter.getGroupManageLastMessage();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ConversationItem conversationItem = (ConversationItem) conversations.get(adapterInfo.position);
        // Item id 1 is the delete option from onCreateContextMenu. The entry leaves the local list
        // only when the presenter reports the delete succeeded.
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
        if (conversation instanceof ConversationItem) {
            // Only ConversationItem entries get a delete option, so the group-management entry
            // offers none.
            menu.add(0, 1, 0, getString(R.string.conversation_del));
        }
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        // Only the "updata_del_group" task is handled; its result string is used as the identifier
        // of the conversation to drop.
        if ("updata_del_group".equals(result.getTaskId())) {
            removeConversation(result.getResultString());
        }
    }

    @Override
    public void onGetGroupManageMessage(TIMGroupPendencyMeta meta, List<TIMGroupPendencyItem> pendencyItems) {

    }

    @Override
    public void onGetGroupManageLastMessage(TIMGroupPendencyItem pendencyItem, long unRead) {
        // The first call after a rebuild creates and appends the entry; later calls update it in
        // place.
        if (groupManageMessage == null) {
            groupManageMessage = new GroupManageConversation(pendencyItem);
            conversations.add(groupManageMessage);
        } else {
            groupManageMessage.setPendencyItem(pendencyItem);
        }
        groupManageMessage.setUnreadCount(unRead);
        // Sorted now but drawn 500 ms later by the posted refresh, which sorts again.
        Collections.sort(conversations);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500);
    }


    /**
     * Bound to the looper of the thread that constructs the fragment; the delayed refreshes run
     * there.
     */
    private Handler handler = new Handler();
    private boolean firstResume = true;


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume a loading dialog stays up for 800 ms, then the list is redrawn and
        // the dialog closed. Every later resume redraws at once.
        if (firstResume) {
            DialogHelper.getInstance().showLoading(getActivity());
            handler.postDelayed(() -> {
                refresh();
                DialogHelper.getInstance().dismissLoading();
            }, 800);
        } else {
            refresh();
        }
        firstResume = false;
    }

    @Override
    public void refresh() {
        // Sorts by ConversationBase's natural order, then redraws the whole list.
        Collections.sort(conversations);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void removeConversation(String id) {
        // Removes only the first entry whose identifier equals id. Entries with a null identifier
        // are skipped, and an unknown id changes nothing.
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
        // The list itself is not changed: a matching group id only triggers a redraw, and an
        // unmatched id does nothing.
        for (ConversationBase conversation : conversations) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateMessage(TIMMessage message) {
        // A null message is treated as a plain redraw request.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // A message whose first element is a group-system element is dropped here.
        if (TIMElemType.GroupSystem == message.getElement(0).getType()) {
            return;
        }

        // A system-conversation message only re-queries the group-management item and never
        // becomes an entry of its own.
        if (message.getConversation().getType() == TIMConversationType.System) {
            groupManagerPresenter.getGroupManageLastMessage();
            return;
        }
        if (MessageParser.parseMessage(message) instanceof RedEndMessage) {
            return;
        }
        // The custom payload is read as UTF-8 JSON from the first element's data. Undecodable data
        // or a missing integer "userAction" drops the message.
        if (MessageParser.parseMessage(message) instanceof CustomMessage) {
            final byte[] data = ((TIMCustomElem) message.getElement(0)).getData();
            int userAction = 0;
            try {
                String json = new String(data, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                userAction = jsonObject.getInt("userAction");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // custom messages go on only with action 8
            if (userAction != 8) {
                return;
            }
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
            if (!"0".equals(item.getIdentify())) {
                conversations.add(item);
                Collections.sort(conversations);
                refresh();
            }
            return;
        }
        // The entry equal to this conversation is removed and given the new last message, then
        // re-added and sorted. With no match the fresh item is used, so a new conversation
        // appears.
        if (message.getConversation().getType() == TIMConversationType.C2C) {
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
            // An identifier of "0" is not re-added, so an existing "0" entry matched above ends up
            // removed from the list.
            if (!"0".equals(item.getIdentify())) {
                conversations.add(item);
                Collections.sort(conversations);
                refresh();
            }
            return;
        }
        // Group messages get the same replace-and-sort update, but only after a detail lookup
        // shows the group is not AVChatRoom. Any CustomMessage is skipped here even if it passed
        // the action check, and lookup errors drop the message.
        if (message.getConversation().getType() == TIMConversationType.Group) {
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

}
