/*
 * Lists pending group requests and pages through them ten at a time. onCreate asks the presenter
 * for the first page. onGetGroupManageMessage receives each page and requests the sender's profile
 * for every pendency; when all profile calls have returned, loadGroupDetails requests each group's
 * details and appends the finished items, then sorts and shows the list. Completion is tracked
 * with counters and pendingMap that are reset for every page, so a new page should only be
 * requested after the previous one has finished. nextTimestamp is the paging cursor, and 0 means
 * start over and clear the list.
 */
package com.jw.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.chat.adapter.GroupPendencyAdapter;
import app.chat.message.GroupPendencyItem;
import app.text.TextBuilder;

import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.widget.NativeListView;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyMeta;
import com.tencent.qcloud.presentation.R;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.GroupManageMessageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 群系统消息管理界面
 */
public class GroupManageMessageActivity extends Activity implements GroupManageMessageView{

    private NativeListView<GroupPendencyItem> list;
    private GroupPendencyAdapter adapter;
    private GroupManagerPresenter presenter;
    /**
     * Paging cursor sent with each request; 0 asks for the newest page and also tells
     * onGetGroupManageMessage to clear earlier items.
     */
    private long nextTimestamp = 0;
    /**
     * Starts true, so load-more does nothing until a page with at least 10 items and a nonzero
     * next cursor arrives.
     */
    private boolean lastPage = true;
    /**
     * Accumulates finished items across pages; Collections.sort requires GroupPendencyItem to be
     * Comparable.
     */
    private List<GroupPendencyItem> items = new LinkedList<>();
    /**
     * Keyed by the pendency add time as a string, so two pendencies with the same add time in one
     * page end up as one entry.
     */
    private Map<String, Object> pendingMap = new HashMap<>();
    /**
     * Size of the current page; profile callbacks compare their count against it to know when all
     * have returned.
     */
    private int totalCount;
    private int profileDoneCount;
    private int detailDoneCount;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manage_message);
        presenter = new GroupManagerPresenter(this);

        DialogHelper.getInstance().showLoadingDialog(this,false);
        // The page size of 10 matches the threshold that decides lastPage.
        presenter.getGroupManageMessage(10, nextTimestamp);
        list = (NativeListView<GroupPendencyItem>)findViewById(R.id.list);
        adapter = new GroupPendencyAdapter(this);
        list.setAdapter(adapter, new NativeListView.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the next response clear the list before adding items.
                nextTimestamp = 0;
                DialogHelper.getInstance().showLoadingDialog(GroupManageMessageActivity.this);
                presenter.getGroupManageMessage(10, nextTimestamp);
            }

            @Override
            public void onLoadMore() {
                if (lastPage) {
                    return;
                }
                DialogHelper.getInstance().showLoadingDialog(GroupManageMessageActivity.this);
                presenter.getGroupManageMessage(10, nextTimestamp);
            }
        });
    }

    @Override
    public void onGetGroupManageMessage(TIMGroupPendencyMeta meta, List<TIMGroupPendencyItem> pendencyItems) {
        totalCount = pendencyItems.size();
        // An empty page only dismisses the dialog and leaves the list, lastPage and the cursor as
        // they were.
        if (totalCount == 0) {
            DialogHelper.getInstance().dismissDialog();

            return;
        }
        // Example: 10 items sets lastPage to false, 7 items sets it to true.
        if (totalCount >= 10) {
            lastPage = false;
        } else {
            lastPage = true;
        }

        // The cursor is checked before it is overwritten, so only a response to a request sent
        // with 0 clears the list.
        if (nextTimestamp == 0){
            adapter.clear();
            items.clear();
        }
        nextTimestamp = meta.getNextStartTimestamp();
        Log.e("Debug-E", TextBuilder.start("timeStamp: ").append(nextTimestamp).toString());
        // A zero next cursor from the server ends paging even when the page was full.
        if (nextTimestamp == 0){
            lastPage = true;
        }

        // Per-page state is reset before any callback of this page can run.
        pendingMap.clear();
        profileDoneCount = 0;
        detailDoneCount = 0;

        for (final TIMGroupPendencyItem item : pendencyItems){
            List<String> userList = new ArrayList<>();
            userList.add(item.getFromUser());
            // One profile request per pendency, and the callbacks can arrive in any order. Each
            // one counts itself, and whichever reaches totalCount triggers loadGroupDetails. A
            // failed request is still counted but adds nothing to pendingMap, so that pendency is
            // not shown.
            TIMFriendshipManager.getInstance().getUsersProfile(userList, new TIMValueCallBack() {
                @Override
                public void onError(int i, String s) {
                    profileDoneCount++;
                    if (profileDoneCount >= totalCount){
                        loadGroupDetails();
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    List<TIMUserProfile> profileList = (List<TIMUserProfile>)data;
                    GroupPendencyItem message = new GroupPendencyItem();
                    message.fromUser = item.getFromUser();
                    message.addTime = item.getAddTime();
                    // The request names a single user, so the first profile returned is used.
                    message.nickName = profileList.get(0).getNickName();
                    message.groupId = item.getGroupId();
                    // The group id stands in as the name until the group details replace it.
                    message.groupName = item.getGroupId();
                    message.pendencyType = item.getPendencyType();
                    message.status = item.getHandledStatus();
                    message.operationType = item.getOperationType();
                    message.faceUrl = profileList.get(0).getFaceUrl();
                    message.pendency = item;
                    message.applyUser = message.nickName;
                    message.chatroomId = item.getGroupId();
                    message.memberId = item.getFromUser();
                    pendingMap.put(""+item.getAddTime(), message);
                    profileDoneCount++;
                    if (profileDoneCount >= totalCount){
                        loadGroupDetails();
                    }
                }
            });
        }
    }

    public void loadGroupDetails(){
        // When every profile request failed, nothing is added and the current items are shown
        // again.
        if (pendingMap.isEmpty()){
            Collections.sort(items);
            adapter.replaceAll(items);
            list.setNoMoreData(lastPage);
            DialogHelper.getInstance().dismissDialog();
            return;
        }
        // One detail request per collected item; completion is compared with pendingMap's size. An
        // item whose detail request fails is counted but never added to items.
        for (String timeStamp : pendingMap.keySet()){
            List<String> groupList = new ArrayList<>();
            final GroupPendencyItem message = (GroupPendencyItem)pendingMap.get(timeStamp);
            groupList.add(message.groupId);
            TIMGroupManagerExt.getInstance().getGroupDetailInfo(groupList, new TIMValueCallBack() {
                @Override
                public void onError(int i, String s) {
                    detailDoneCount++;
                    if (detailDoneCount >= pendingMap.keySet().size()){
                        // Items are sorted and the adapter is replaced as a whole, so earlier
                        // pages stay in the sorted order.
                        Collections.sort(items);
                        adapter.replaceAll(items);
                        list.setNoMoreData(lastPage);
                        DialogHelper.getInstance().dismissDialog();
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    List<TIMGroupDetailInfo> groupDetails = (List<TIMGroupDetailInfo>)data;
                    detailDoneCount++;
                    message.groupName = groupDetails.get(0).getGroupName();
                    items.add(message);
                    if (detailDoneCount >= pendingMap.keySet().size()) {
                        Collections.sort(items);
                        adapter.replaceAll(items);
                        Log.e("Debug-E", "list:"+items.size());
                        list.setNoMoreData(lastPage);
                        DialogHelper.getInstance().dismissDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onGetGroupManageLastMessage(TIMGroupPendencyItem item, long unreadCnt) {

    }

}
