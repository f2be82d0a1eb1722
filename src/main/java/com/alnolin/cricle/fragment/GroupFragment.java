package com.alnolin.cricle.fragment;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.cricle.R;
import com.alnolin.cricle.adapter.GroupAdapter;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import app.chat.message.ChatMessage;
import app.chat.message.CustomMessage;
import app.im.notify.MessageParser;

import java.util.List;
import java.util.Map;

/**
 * The circle page: chat groups. Argument "intent_int" 2 lists the user's own groups (rows open the
 * group chat); without it every group is listed with its join state. The newest message and the
 * unread count of each row come from the group's IM conversation.
 */
public class GroupFragment extends BaseFragment {
    public static final String CLASS_NAME = GroupFragment.class.getName();
    /** How many of a group's newest messages are searched for one to show. */
    private static final int SUMMARY_WINDOW = 10;

    private UniversalListView listView;
    private int listType;
    private boolean resumed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initView() {
        listView = (UniversalListView) viewHelper.getView(R.id.recycleView);
        listType = getArguments() == null ? 1 : getArguments().getInt("intent_int", 1);
    }

    @Override
    protected void initData() {
        UniversalListParams params = new UniversalListParams();
        params.setTag(CLASS_NAME);
        params.setPageKey("page");
        params.setDataKeys(new CharSequence[]{"chatrooms"});
        Map<String, Object> request = ApiClient.getInstance().createTokenTwentyParams();
        request.put("type", listType == 2 ? "2" : "1");
        params.setParams(request);
        params.setUrl("https://api.sportapp.example/sportapp/group/getChatrooms");
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setLoadMoreEnabled(true);
        params.setRefreshable(true);
        params.setOnResultListener(this::addConversationState);
        listView.setup(params, new GroupAdapter(getActivity(), listType), true);
    }

    /** Puts "lastMsg" and "unreadMessageNum" of the group's IM conversation into each row. */
    private void addConversationState(ApiResult result) {
        List<Map<String, Object>> rows = MapUtils.getList(result.getResultMap(), "chatrooms");
        for (Map<String, Object> row : rows) {
            String groupId = MapUtils.getString(row, "group_id");
            if (groupId.isEmpty()) {
                continue;
            }
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
            TIMConversationExt ext = new TIMConversationExt(conversation);
            row.put("unreadMessageNum", String.valueOf(ext.getUnreadMessageNum()));
            row.put("lastMsg", lastMessage(ext));
        }
    }

    private static String lastMessage(TIMConversationExt ext) {
        for (TIMMessage message : ext.getLastMsgs(SUMMARY_WINDOW)) {
            if (message.status() == TIMMessageStatus.HasDeleted || message.getElementCount() == 0) {
                continue;
            }
            ChatMessage parsed = MessageParser.parseMessage(message);
            if (parsed != null && !(parsed instanceof CustomMessage)) {
                return message.status() == TIMMessageStatus.HasRevoked ? "撤回了一条消息" : parsed.getMessageText();
            }
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from a chat: the rows' newest message and unread count have changed
        if (resumed) {
            listView.reload();
        }
        resumed = true;
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        if ("updata_add_group".equals(result.getTaskId()) || "updata_del_group".equals(result.getTaskId())) {
            listView.reload();
        }
    }
}
