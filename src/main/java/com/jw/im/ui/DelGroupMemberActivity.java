/*
 * Lets the user pick group members to remove and returns the picks to the caller as the activity
 * result. initData reads the group id from the "intent_string" extra, sets up a paged member-list
 * request and binds it to the recycler view through the selection adapter. The adapter reports
 * each selection change to onSelectionChanged, which replaces selectedUsers. The confirm text on
 * the nav bar returns that list under "intent_int" and finishes with RESULT_OK; the left icon
 * finishes without a result. initData needs recycleView, which initView looks up, to be assigned
 * before it runs.
 */
package com.jw.im.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.chat.adapter.GroupMemberSelectAdapter;
import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRecycleView;
import com.tencent.qcloud.presentation.R;

import java.util.ArrayList;
import java.util.Map;

public class DelGroupMemberActivity extends BaseActivity implements GroupMemberSelectAdapter.SelectListener {
    protected UniversalRecycleView recycleView;
    protected CommonNavBar navBar;
    public static final String TAG = DelGroupMemberActivity.class.getName();
    private UniversalListParams listParams;
    private GroupMemberSelectAdapter presenter;
    /**
     * Starts as an empty list, so confirming with nothing selected returns an empty list rather
     * than null.
     */
    private ArrayList<Map<String, Object>> selectedUsers=new ArrayList<>();
    private String groupId;

    @Override
    protected int setContentById() {
        return R.layout.activity_del_member;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("intent_string");
        // The adapter is both the list renderer and the selection source; registering this
        // activity as its listener routes every change to onSelectionChanged.
        presenter = new GroupMemberSelectAdapter(this);
        presenter.setSelectListener(this);
        listParams = new UniversalListParams();
        listParams.setRequestTag(TAG);
        listParams.setRequestTag("getChatroomMembers");
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        // Paging sends the page number under the "page" key and reads rows from the "members"
        // array of each response.
        listParams.setPageEnabled(true);
        listParams.setPageKey("page");
        listParams.setListKeys(new CharSequence[]{"members"});
        listParams.setParams(ApiClient.getInstance().createGroupParams(groupId));
        listParams.setUrl("https://api.groupchat.example/service/group/getChatroomMembers");
        listParams.setCacheEnabled(false);
        showLoding();
        recycleView.bindData(listParams, presenter);
        // Closes the loading indicator opened just above once a result arrives.
        listParams.setOnResultListener(result -> closeLoding());
    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(com.alnolin.commonbase.R.id.Common_NavBar);
        navBar.setWhiteBarWithLeftIcon(R.drawable.select_common_return_black, getString(R.string.Confirm),"删除群成员");
        navBar.setRightTextColor(R.color.blue);
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {

            @Override
            public void onNavBarClick(CommonNavBar.NavBarButton button) {
                if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                    finish();
                }else if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                    Intent intent = new Intent();
                    // The selection goes back as a Serializable extra, so the receiver must read
                    // it with getSerializableExtra under this same key.
                    intent.putExtra("intent_int", selectedUsers);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        recycleView = (UniversalRecycleView) viewUtils.getView(R.id.Common_LV);
    }

    @Override
    public void onSelectionChanged(ArrayList<Map<String, Object>> selection) {
        // Keeps the latest whole selection rather than merging changes, so the result always
        // matches the adapter's most recent report.
        this.selectedUsers=selection;
        Log.d("Debug-D", TextBuilder.start("selectUser:")
				.append(this.selectedUsers.size()).toString());
    }
}
