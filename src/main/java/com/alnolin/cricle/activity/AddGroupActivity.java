/*
 * Shows one chat group's details and lets the user enter its chat or join it. The group id, chat
 * type and an optional detail map come from the intent. If the map is missing, the chatroomDetail
 * server call fills it. Either way updateDetail then fills the views and sets freeEntry. onClick
 * reads roomDetail and freeEntry to choose a path: members open ChatActivity, and other users are
 * either added through addChatroomMember and sent to ChatLiveActivity, or send a join application
 * through TIMGroupManager. The agreed flag, toggled by agreeIv, must be true before any submit
 * runs.
 */
package com.alnolin.cricle.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.jw.im.ui.ChatActivity;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.cricle.R;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.net.ResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddGroupActivity extends BaseActivity {
    private CommonNavBar navBar;
    private HashMap<String, Object> roomDetail;

    private String groupId, chatType;
    /**
     * Set only in updateDetail and only for non-members, so it stays false for members. When true,
     * submit sends an IM join application carrying the applyTv text instead of adding the user
     * directly.
     */
    private boolean freeEntry;//free_entry为"0"时为true，需提交入群申请

    private List<String> groupIdList = new ArrayList<>();

    @Override
    protected int setContentById() {
        return R.layout.activity_group_add;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setTitle("群信息");//导航栏
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
    }

    @Override
    protected void initData() {
        // The chat type is read as a String even though its key is "intent_int".
        groupId = getIntent().getStringExtra("intent_string");
        chatType = getIntent().getStringExtra("intent_int");
        // Unchecked cast. A missing extra leaves roomDetail null, which sends initData down the
        // server-fetch branch below.
        roomDetail = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");

        groupIdList.add(groupId);

        // The loading indicator shown here is closed by updateDetail on success, or in the failure
        // branch.
        showLoding();
        if(roomDetail == null)//如果群明细数据为null
            ApiClient.getInstance().chatroomDetail("chatroomDetail", groupId, chatType, result -> {
                ApiClient.getInstance().handleResult(result, resultCode -> {
                    if(resultCode == ResultCode.SUCCESS){
                        roomDetail = result.getResultMap();
                        // The server's group_id replaces the intent's id, so later IM and member
                        // calls use the value from the response.
                        groupId = MapUtils.getString(roomDetail, "group_id");
                        updateDetail("1".equals(MapUtils.getString(roomDetail, "ismember")));//是否是群成员
                    } else {
                        // On any non-success code there is nothing to display, so the screen shows
                        // the code and closes itself.
                        closeLoding();
                        ToastUtils.showToast(resultCode);
                        finish();
                    }
                });
            });
        else
            updateDetail("1".equals(MapUtils.getString(roomDetail, "ismember")));
    }

    /**
     * Starts true, so submit works until the user taps agreeIv to withdraw agreement.
     */
    private boolean agreed = true;
    /**
     * Closes the indicator and fills the texts from roomDetail. For example, a people_count of
     * "12" is shown as "12人". Members get the "进入群聊" label and no agreement row. Everyone else
     * gets "申请加入" and the agreement row.
     */
    public void updateDetail(boolean isMember){
        closeLoding();
        viewUtils.setText(R.id.nameTv, MapUtils.getString(roomDetail, "room_name"));
        viewUtils.setText(R.id.typeTv, MapUtils.getString(roomDetail, "type_name"));
        viewUtils.setText(R.id.introduceTv, MapUtils.getString(roomDetail, "introduction"));
        viewUtils.setText(R.id.numTv, "" + MapUtils.getString(roomDetail, "people_count") + "人");
        viewUtils.setText(R.id.submitTv, isMember ? "进入群聊" : "申请加入");

        viewUtils.setVisible(R.id.agreeLayout, !isMember);
        viewUtils.setVisible(R.id.submitTv, true);
        // Only non-members reach this. A free_entry of "0" shows applyLayout and sets freeEntry
        // true. Any other value, including a missing one, hides applyLayout and sets freeEntry
        // false.
        if(!isMember)
            if("0".equals(MapUtils.getString(roomDetail, "free_entry"))){
                viewUtils.setVisible(R.id.applyLayout, true);
                freeEntry =  true;
            }
            else{
                viewUtils.setVisible(R.id.applyLayout, false);
                freeEntry = false;
            }
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before the detail map exists are ignored.
        if(roomDetail == null) return;
        if(v.getId() == R.id.submitTv){
            // The agreement check guards both the member path and the join path.
            if(!agreed){
                ToastUtils.showToast(ProjectContext.instance, "请阅读并同意用户协议");
                return;
            }
            // Membership is read again from the map, the same source updateDetail used, so the
            // label and the action agree.
            if("1".equals(MapUtils.getString(roomDetail, "ismember"))){//是群成员确认
                Log.e("join",new StringBuilder("").append(MapUtils.getString(roomDetail, "ismember")).toString());
                ChatActivity.navToChat(this, groupId
                        , TIMConversationType.Group , MapUtils.getString(roomDetail, "room_name") , MapUtils.getString(roomDetail, "cover_pic"));
            }
            else {
                Log.e("join",new StringBuilder("").append(MapUtils.getString(roomDetail, "ismember")).toString());
                showLoding();
                Log.e("join:",""+freeEntry);

                // freeEntry false means the user is added straight away through the server, with
                // no application.
                if (!freeEntry) {//免费进入
                    ApiClient.getInstance().addChatroomMember("addChatroomMember", groupId, LoginManager.getInstance().getPref("user_id"), result -> {
                        ApiClient.getInstance().handleResult(result, resultCode -> {
                            if (resultCode == ResultCode.SUCCESS) {
                                closeLoding();
                                // Posts an ApiResult with task id "updata_add_group" through
                                // BaseContext, for any subscriber keyed on that id, before opening
                                // the live chat.
                                ApiResult apiResult = new ApiResult();
                                apiResult.setTaskId("updata_add_group");
                                BaseContext.instance.post(apiResult);
                                // Inside these lambdas, this still refers to the activity.
                                ChatLiveActivity.navToChat(this, groupId
                                        , TIMConversationType.Group, MapUtils.getString(roomDetail, "room_name"), MapUtils.getString(roomDetail, "cover_pic"));
                            } else {
                                closeLoding();
                                ToastUtils.showToast(resultCode);
                            }
                        });
                    });
                }
                else {//需要群管理员请求加入群组
                // The application message is whatever text applyTv holds at the moment of the tap.
                TIMGroupManager.getInstance().applyJoinGroup(groupId, viewUtils.getText(R.id.applyTv).toString(), new TIMCallBack() {//发送申请加群请求，返回结果
                    @Override
                    public void onError(int code, String msg) {
                        Log.i("Debug-I", "disconnected" + msg + "  " + code);
                        // On this code the same server-side add runs as for direct entry. Its
                        // failure only closes the indicator, with no toast.
                        if (code == 10013) {//用户已经在群内
                            ApiClient.getInstance().addChatroomMember("addChatroomMember", groupId, LoginManager.getInstance().getPref("user_id"), result -> {
                                ApiClient.getInstance().handleResult(result, resultCode -> {
                                    if (resultCode == ResultCode.SUCCESS) {
                                        closeLoding();
                                        ApiResult apiResult = new ApiResult();
                                        apiResult.setTaskId("updata_add_group");
                                        BaseContext.instance.post(apiResult);
                                        ChatLiveActivity.navToChat(AddGroupActivity.this, groupId
                                                , TIMConversationType.Group, MapUtils.getString(roomDetail, "room_name"), MapUtils.getString(roomDetail, "cover_pic"));
                                    } else {
                                        closeLoding();
                                    }
                                });
                            });
                        }
                        // Runs for every error. For 10013 it runs right after the server request
                        // starts, so the indicator closes before that request answers.
                        closeLoding();
                    }

                    @Override
                    public void onSuccess() {
                        // Success only means the application was submitted. The screen stays open
                        // and does not navigate.
                        ToastUtils.showToast(ProjectContext.instance, "入群申请已提交，等待管理员通过");
                        closeLoding();
                    }
                });
                }
            }
        }
        else if(v.getId() == R.id.agreeIv){
            agreed = !agreed;
            // The icon mirrors the agreed flag just toggled.
            viewUtils.setImageResource(R.id.agreeIv, agreed ? R.drawable.icon_deal_y : R.drawable.icon_deal_no);
        }
        else if(v.getId() == R.id.dealTv)
            startActivity(new Intent(this, BrowserActivity.class).putExtra("intent_string", "http://wx.app.example/useragreement.html").putExtra("intent_int", "用户协议"));
    }

}
