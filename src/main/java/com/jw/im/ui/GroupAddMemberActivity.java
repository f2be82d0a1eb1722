/*
 * Searches users by name or phone number and adds a tapped result to a group, either through the
 * add API or by sending an invitation message into the group conversation. initData reads the
 * group id, owner id and two flags from the intent, builds the result adapter with a tap listener,
 * and wires refresh and load-more to searchMembers. onClick starts a new search from the search
 * box. searchMembers shares page, keyword, results and noMoreData with those listeners: page 1
 * replaces the list, later pages append, and a failed request steps page back by one.
 */
package com.jw.im.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.chat.adapter.GroupAddAdapter;
import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.NativeListView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddMemberActivity extends BaseActivity{
    private GroupAddAdapter presenter;
    /**
     * groupId comes from the "intent_string" extra and ownerId from "intent_bean"; ownerId is only
     * written into the invitation payload.
     */
    private  String groupId,ownerId;
    /**
     * inviteMode is read from "intent_boolean" and checkMember from the boolean extra
     * "intent_int"; together they choose between direct add and invitation.
     */
    private boolean inviteMode,checkMember;
    private CommonNavBar navBar;
    private  TIMConversation conversation;
    private ArrayList<Map<String, Object>> results;
    /**
     * One-based page index of the current search; each new search resets it to 1 and load-more
     * increments it.
     */
    private int page=1;
    private String keyword;
    /**
     * Set after every successful search from whether the returned page was empty; load-more then
     * stops asking the server.
     */
    private boolean noMoreData=false;
    protected NativeListView listView;
    @Override
    protected int setContentById() {
        return R.layout.activity_group_add_member;
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("intent_string");
        ownerId = getIntent().getStringExtra("intent_bean");
        inviteMode = getIntent().getBooleanExtra("intent_boolean", false);
        checkMember = getIntent().getBooleanExtra("intent_int", false);
        presenter = new GroupAddAdapter(this, new GroupAddAdapter.MemberClickListener() {
            @Override
            public void onMemberClick(Map<String, Object> data) {
                // Example: inviteMode false with checkMember true takes the invitation branch;
                // every other combination calls the add API directly.
                if (inviteMode || !checkMember){
                    ApiClient.getInstance().addChatroomMember("addChatroomMember", groupId, MapUtils.getString(data, "user_id"), (result) -> ApiClient.getInstance().handleResult(result, (code) -> {
                        // After a successful add, the first page is searched again so the results
                        // reflect the new member.
                        closeLoding();
                        if (code == ResultCode.SUCCESS) {
                            page = 1;
                            searchMembers();
                        }

                    }));

                }else {
                    ApiClient.getInstance().checkChatroomMember("checkChatroomMember", groupId, MapUtils.getString(data, "user_id"), (result) -> ApiClient.getInstance().handleResult(result, (code) -> {
                        if (code == ResultCode.SUCCESS) {
                            // Only an "ismember" value of "0" leads to an invitation; any other
                            // value shows a toast saying the user is already a member.
                            if (TextBuilder.valueEquals(result, "ismember", "0")) {
                                TIMMessage msg = new TIMMessage();
                                JSONObject obj = new JSONObject();
                                try {
                                    // The payload holds action code 22 plus the owner, group and
                                    // invitee fields and a readable text; it travels as the custom
                                    // element's bytes.
                                    obj.put("userAction", 22);
                                    obj.put("ownerId", ownerId);
                                    obj.put("groupId", groupId);
                                    obj.put("userId", MapUtils.getString(data, "user_id"));
                                    obj.put("nickName", MapUtils.getString(data, "username"));
                                    obj.put("headPic", MapUtils.getString(data, "icon_url"));
                                    obj.put("msg", LoginManager.getInstance().getUserInfo("username")+"邀请"+MapUtils.getString(data,"username")+"加入群聊");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("Debug-I", TextBuilder.start("add")
                                        .append(obj.toString()).toString());

                                TIMCustomElem custom_elem = new TIMCustomElem();
                                // getBytes without an argument encodes with the platform default
                                // charset.
                                custom_elem.setData(obj.toString().getBytes());

                                // The same readable text is set as the element description as well
                                // as inside the JSON.
                                custom_elem.setDesc(LoginManager.getInstance().getUserInfo("username")+"邀请"+MapUtils.getString(data,"username")+"加入群聊");


                                // A nonzero return means the element was not attached, so loading
                                // is closed and nothing is sent.
                                if (msg.addElement(custom_elem) != 0) {

                                    closeLoding();
                                    Log.i("Debug-I", "addElement failed");
                                    return;
                                }

                                // Sends into the group conversation opened in initData; both
                                // outcomes only close loading and leave the search list unchanged.
                                conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {

                                    @Override
                                    public void onError(int code, String desc) {

                                        closeLoding();
                                    }

                                    @Override
                                    public void onSuccess(TIMMessage timMessage) {
                                        closeLoding();
                                    }
                                });

                            } else {
                                ToastUtils.show(ProjectContext.appContext, "该用户已是群成员");
                            }
                        } else {
                            closeLoding();
                        }

                    }));
                }
            }
        });
        // The conversation is only read when a tap reaches the invitation branch, and by then this
        // assignment has run.
        conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.Group,
                groupId);
        listView.getListView().setDivider(null);
        listView.getListView().setDividerHeight(0);

        listView.setAdapter(presenter, new NativeListView.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more both need a keyword; without one the user gets a prompt
                // and no request is made.
                if (TextUtils.isEmpty(keyword)){
                    ToastUtils.show(ProjectContext.appContext,"请输入用户名或手机号");
                    return;
                }
                page=1;
                searchMembers();
            }

            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(keyword)){
                    ToastUtils.show(ProjectContext.appContext,"请输入用户名或手机号");
                    return;
                }
                // Once the end is reached, load-more only reapplies the end-of-list state instead
                // of requesting another page.
                if (noMoreData) {
                    listView.setNoMoreData(noMoreData);
                    return;
                }
                page++;
                searchMembers();
            }
        });
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle("搜索添加");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);

        navBar.setOnNavBarClick(null);
        listView = (NativeListView) viewUtils.getView(R.id.listView);
        // Starts non-null so the first page-1 response can clear it.
        results=new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.searchTv){
            //搜索
            keyword=viewUtils.getText(R.id.searchEt).toString();
            if (TextUtils.isEmpty(keyword)){
                ToastUtils.show(ProjectContext.appContext,"请输入用户名或手机号");
                return;
            }
            page=1;
            searchMembers();
        }
    }

    private void searchMembers(){
        // The loading indicator opened here is closed in the callback whatever the result code.
        showLoding();
        ApiClient.getInstance().searchMembers("searchMembers",groupId,keyword,page,(result) -> ApiClient.getInstance().handleResult(result, (code) -> {
            closeLoding();
            if(code==ResultCode.SUCCESS) {
                // Page 1 clears both the stored results and the adapter before loading fresh rows;
                // later pages are appended to the adapter only.
                if (page == 1) {
                    results.clear();
                    presenter.clear();
                    results = MapUtils.getList(result.getResultMap(), "searchMembers");
                    presenter.addAll(results);
                } else {
                    presenter.addAll(MapUtils.getList(result.getResultMap(), "searchMembers"));
                }
                // The end is detected from an empty page, not a short one. Example: page 3
                // returning 0 rows sets noMoreData to true; 4 rows leaves it false, and one more
                // load-more is still allowed.
                noMoreData = MapUtils.getList(result.getResultMap(), "searchMembers").size() > 0 ? false : true;
            } else {
                // Stepping back means the next load-more asks for the same page again; for
                // example, a failed page 2 leaves page at 1, so the retry requests 2.
                page--;
                ToastUtils.showError(code);
            }
            // Runs on both outcomes, so a failed request leaves the previous end-of-list state in
            // place.
            listView.setNoMoreData(noMoreData);
        }));
    }
}
