/*
 * Shows the user's message list from getMessageList as a paged pull-to-refresh list drawn by
 * NotificationAdapter. It also reports the one-to-one IM conversation with peer "0" as read.
 * initView must find the list first; initData then sets up the request and, every time it runs,
 * sends the read report through the IM SDK's conversation extension.
 */
package com.alnolin.mine.ui.fragment;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.mine.adapter.NotificationAdapter;
import com.alnolin.mine.ui.activity.PlanActivity;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.message.TIMConversationExt;

public class NotificationFragment extends BaseFragment {
    public static final String className = PlanActivity.class.getName();


    @Override
    protected int getLayoutId() {
        return com.alnolin.mine.R.layout.fragment_notification;
    }
    /**
     * Assigned in initView; initData uses it without checking for null.
     */
    protected UniversalRVWithPullToRefresh pullToRefreshList;

    @Override
    protected void initData() {
        UniversalListParams params = new UniversalListParams();
        params.setTag(className);
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);    // 暂时加个默认的EmptyLayout显示
        params.setAutoLoadMore(true);                       // 是否滚到底自动加载
        params.setPageKey("page");                // load more 加载页数控制的字段
        params.setDataKeys(new CharSequence[]{ "messages" });     // 设置拿取数据的key(注意为集合类型)
        // Token-based request parameters are used here, and each response's "messages" collection
        // supplies the rows; cache is off, so every load goes to the server.
        params.setRequestParams(ApiClient.getInstance().createTokenTwentyParams());     // 描述网络请求的类
        params.setUrl("https://api.coachapp.example/coachapp/app/getMessageList");
        params.setCacheEnabled(false);

        pullToRefreshList.setUp(params, new NotificationAdapter(getActivity()));
        // 获取会话扩展实例
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "0");
        // Wraps the C2C conversation with peer "0" in the extension object that carries the
        // read-report call below.
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);

        // 使用已读上报接口，上报C2C聊天已读回执
        conversationExt.setReadMessage(null, null);
    }

    @Override
    protected void initView() {
        pullToRefreshList = (UniversalRVWithPullToRefresh) viewHelper.findView(R.id.Common_LV);
    }


}
