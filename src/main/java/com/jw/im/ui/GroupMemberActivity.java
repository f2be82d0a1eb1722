/*
 * Shows a group's members in a five-column paged grid followed by two marker items, and applies
 * additions or removals that come back as activity results. initData reads the group id, owner id
 * and two flags from the intent, opens the group conversation and binds a paged member request;
 * after each page the handler re-appends the markers. onActivityResult handles request code 200
 * for users to add and 300 for users to delete: it sends one server call per user and counts
 * replies in doneCount against totalCount, closing loading and refreshing the grid when all have
 * answered. Additions either call the add API or, when canAddDirectly is false and checkMember
 * true, check membership and send an invitation message.
 */
package com.jw.im.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;

import app.chat.adapter.GroupMemberAdapter;
import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberActivity extends BaseActivity {
    protected UniversalRVWithPullToRefresh recyclerView;
    private CommonNavBar navBar;
    private GroupMemberAdapter presenter;
    /**
     * Read from "intent_boolean"; besides choosing the add path, it decides whether the "add"="0"
     * marker is shown.
     */
    private boolean canAddDirectly;
    private String groupId;
    /**
     * Read from the boolean extra "intent_int"; only matters when canAddDirectly is false.
     */
    private boolean checkMember;
    private  String ownerId;
    /**
     * Shared by every callback of one batch; starting another batch before the first has finished
     * resets both counters.
     */
    int doneCount;
    int totalCount;
    private TIMConversation conversation;
    /**
     * Marker maps appended after the member rows; the same instances are removed and re-added so
     * they can be found again on later pages.
     */
    private Map<String, Object> addYesParams = new HashMap<>();
    private Map<String, Object> addNoParams = new HashMap<>();
    private ArrayList<Map<String, Object>> selectedUsers=new ArrayList<>();


    @Override
    protected int setContentById() {
        return R.layout.activity_group_member;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("intent_string");
        canAddDirectly = getIntent().getBooleanExtra("intent_boolean", false);
        checkMember = getIntent().getBooleanExtra("intent_int", false);
        presenter = new GroupMemberAdapter(this,groupId);
        ownerId = getIntent().getStringExtra("intent_bean");
        conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.Group,
                groupId);
        UniversalListParams listParams = new UniversalListParams();
        listParams.setRequestTag("getChatroomMembers");
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setPageEnabled(true);
        listParams.setPageKey("page");
        listParams.setListKeys(new CharSequence[]{"members"});
        listParams.setParams(ApiClient.getInstance().createGroupParams(groupId));
        listParams.setUrl("https://api.groupchat.example/service/group/getChatroomMembers");
        // Runs 200 ms after each page result through the handler field, which is created at
        // construction and so exists before initData.
        listParams.setOnResultListener(result -> handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // For pages after the first, the markers are taken out and appended again so they
                // stay last. Example: after page 2 loads they move from behind page 1's rows to
                // behind page 2's.
                if (recyclerView.getPage()!=1) {
                    presenter.removeItem(addYesParams);
                    presenter.removeItem(addNoParams);
                }
                Log.i("Debug-I",TextBuilder.start("BaseCallback   ").append(recyclerView.getPage()).toString());
                presenter.addItem(addYesParams);
                if (canAddDirectly) {
                    presenter.addItem(addNoParams);
                }
            }
        }, 200));
        listParams.setCacheEnabled(false);
        // Five columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.bindDataWithLayout(listParams, presenter, layoutManager);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle("群成员");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        recyclerView = (UniversalRVWithPullToRefresh) viewUtils.getView(com.alnolin.commonbase.R.id.Common_LV);
        // The markers are filled in initView, before initData binds the list and the first page
        // can append them.
        addYesParams.put("add", "1");
        addNoParams.put("add", "0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 200 carries users to add, under the "intent_int" extra.
            if (requestCode==200) {
                if (data!=null){
                    selectedUsers = (ArrayList<Map<String, Object>>) data.getSerializableExtra("intent_int");
                    // Every user must add exactly one to doneCount for loading to close; for
                    // example, 3 selected users need 3 replies.
                    totalCount=selectedUsers.size();
                    doneCount=0;
                    // An empty selection returns before loading is shown.
                    if (totalCount<=0){
                        return;
                    }
                    showLoding(true);
                    ArrayList<String> userList=new ArrayList<>();
                    for (int i=0;i<totalCount;i++){
                        userList.add(MapUtils.getString(selectedUsers.get(i),"user_id"));
                    }
                    List<Map<String, Object>> users=selectedUsers;
                    if (!canAddDirectly && checkMember) {
                        for (int i=0;i<users.size();i++) {
                            // A final copy of i lets each lambda read its own user after the loop
                            // has moved on.
                            final int index=i;
                            ApiClient.getInstance().checkChatroomMember("checkChatroomMember", groupId, MapUtils.getString(users.get(i), "user_id"), (result) -> ApiClient.getInstance().handleResult(result, (code) -> {
                                if (code == ResultCode.SUCCESS) {
                                    if (TextBuilder.valueEquals(result, "ismember", "0")) {
                                        TIMMessage msg = new TIMMessage();
                                        JSONObject obj = new JSONObject();
                                        try {
                                            obj.put("userAction", 22);
                                            obj.put("ownerId", ownerId);
                                            obj.put("groupId", groupId);
                                            obj.put("userId", MapUtils.getString(users.get(index), "user_id"));
                                            obj.put("nickName", MapUtils.getString(users.get(index), "username"));
                                            obj.put("headPic", MapUtils.getString(users.get(index), "icon_url"));
                                            obj.put("msg", LoginManager.getInstance().getUserInfo("username")+"邀请"+MapUtils.getString(users.get(index),"username")+"加入群聊");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Log.i("Debug-I", TextBuilder.start("add")
                                                .append(obj.toString()).toString());
                                        TIMCustomElem custom_elem = new TIMCustomElem();
                                        custom_elem.setData(obj.toString().getBytes());

                                        custom_elem.setDesc(LoginManager.getInstance().getUserInfo("username")+"邀请"+MapUtils.getString(users.get(index),"username")+"加入群聊");

                                        // A failed addElement still counts as a reply, so the
                                        // batch can finish.
                                        if (msg.addElement(custom_elem) != 0) {
                                            ++doneCount;
                                            if (doneCount>=totalCount){
                                                closeLoding();
                                            }
                                            Log.i("Debug-I", "addElement failed");
                                            return;
                                        }

                                        // The send result goes to a GroupMemberCallback holding
                                        // this activity; doneCount is not incremented on this path
                                        // here.
                                        conversation.sendMessage(msg, new GroupMemberCallback(GroupMemberActivity.this));
                                    } else {
                                        // Users already in the group get a toast and count as done.
                                        ToastUtils.show(ProjectContext.appContext, "该用户已是群成员");
                                        ++doneCount;
                                        if (doneCount>=totalCount){
                                            closeLoding();
                                        }
                                    }
                                } else {
                                    ++doneCount;
                                    if (doneCount>=totalCount){
                                        closeLoding();
                                    }

                                }

                            }));
                        }
                    } else {
                        for (int i=0;i<users.size();i++) {
                            // The owner is skipped but still counted. Example: 3 selected
                            // including the owner makes 2 add calls, and doneCount reaches 3
                            // through this skip.
                            if (!ownerId.equals(MapUtils.getString(users.get(i), "user_id"))) {
                                ApiClient.getInstance().addChatroomMember("addChatroomMember", groupId, MapUtils.getString(users.get(i), "user_id"), (result) -> ApiClient.getInstance().handleResult(result, (code) -> {
                                    // Success and failure both count, so the grid refreshes once
                                    // when the last reply arrives, whatever the outcome.
                                    if (code == ResultCode.SUCCESS) {
                                        ++doneCount;
                                        if (doneCount>=totalCount){
                                            closeLoding();
                                            recyclerView.refresh();
                                        }
                                    } else {
                                        ++doneCount;
                                        if (doneCount>=totalCount){
                                            closeLoding();
                                            recyclerView.refresh();
                                        }
                                    }

                                }));
                            } else {
                                ++doneCount;
                                if (doneCount>=totalCount){
                                    closeLoding();
                                    recyclerView.refresh();
                                }
                            }
                        }
                    }
                }
            }else if (requestCode == 300) {
                if (data!=null){
                    selectedUsers = (ArrayList<Map<String, Object>>) data.getSerializableExtra("intent_int");
                    totalCount=selectedUsers.size();
                    doneCount=0;
                    if (totalCount<=0){
                        return;
                    }
                    showLoding(true);
                    ArrayList<String> userList=new ArrayList<>();
                    for (int i=0;i<totalCount;i++){
                        userList.add(MapUtils.getString(selectedUsers.get(i),"user_id"));
                    }
                    for (int i=0;i<userList.size();i++) {
                        // One delete call per user id, with the same count-then-refresh completion
                        // as additions.
                        ApiClient.getInstance().deleteChatroomMember("deleteChatroomMember", groupId, userList.get(i), (result) -> ApiClient.getInstance().handleResult(result, (code) -> {
                            if (code == ResultCode.SUCCESS) {
                                ++doneCount;
                                if (doneCount>=totalCount){
                                    closeLoding();
                                    recyclerView.refresh();
                                }
                            } else {
                                ++doneCount;
                                if (doneCount>=totalCount){
                                    closeLoding();
                                    recyclerView.refresh();
                                }
                            }

                        }));
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity.
     */
    private Handler handler = new Handler();
}
