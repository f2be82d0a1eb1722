/*
 * Shows a paged list of the user's follows or fans, chosen by the "intent_int" argument, and keeps
 * the set of users picked from it. initData seeds the selection from the "intent_bean" argument,
 * gives that list to FriendsAdapter and binds the list view to the matching endpoint. The adapter
 * reports each new selection through onSelectionChanged, which replaces the list that getUsers
 * returns. friendList is assigned in initView and used in initData, so initView has to run first.
 */
package com.alnolin.train.fragment;

import android.util.Log;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRecycleView;
import com.alnolin.train.R;
import com.alnolin.train.adapter.FriendsAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * * 粉丝或关注列表页面
 *
 */
public class AddTrainFriendFragment extends BaseFragment implements FriendsAdapter.SelectionListener {


    public static final String TAG = AddTrainFriendFragment.class.getName();
    private int listType;
    /**
     * Starts empty and is handed to the adapter in initData; once onSelectionChanged runs, the
     * field holds whatever list the adapter passed.
     */
    private ArrayList<Map<String, Object>> users = new ArrayList<>();
    private UniversalListParams listConfig;
    private FriendsAdapter adapter;
    protected UniversalRecycleView friendList;

    @Override
    public void onSelectionChanged(ArrayList<Map<String, Object>> selectionUser) {
        this.users = selectionUser;
        Log.d("Debug-D", "selectUser:"+ users.size());
    }

    @Override
    protected void initData() {

        if (getArguments() != null) {
            // A value of 1 selects follows; any other value, including the 0 that getInt gives
            // when the key is absent, selects fans.
            listType = getArguments().getInt("intent_int");
            // Adds to the initial empty list, so the pre-selected users are what the adapter
            // starts with.
            users.addAll((ArrayList<Map<String,Object>>)getArguments().getSerializable("intent_bean"));
        }
        adapter=new FriendsAdapter(getActivity(),users);
        adapter.setListener(this);
        listConfig=new UniversalListParams();
        listConfig.setTag(TAG);
        listConfig.setPaging(true);
        listConfig.setPageKey("page");
        // Name of the response array that fills the list; it must match the key the server sends.
        listConfig.setDataKeys(listType==1?new CharSequence[]{"folows"}:new CharSequence[]{"fans"});
        // Requests pages of 10 users.
        listConfig.setParams(ApiClient.getInstance().createListParams("", 10));
        listConfig.setUrl(listType == 1 ? "https://api.train-app.example/api/group/getFolows" : "https://api.train-app.example/api/group/getFans");
        listConfig.setUseCache(false);
        friendList.bindData(listConfig, adapter);
    }

    @Override
    protected void initView() {
        friendList = viewHelper.findView(R.id.Common_LV);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_train_friend;
    }

    public ArrayList<Map<String, Object>> getUsers() {
        return users;
    }
}
