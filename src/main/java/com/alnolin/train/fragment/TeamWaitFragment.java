/*
 * Lists the workout rooms for this machine and lets the user create or join one. onAttach sets
 * runType from the host activity's class, and initData maps it to a room type: 7 for rowing,
 * otherwise 6. loadRooms fetches the room list into a three-column grid, and a swipe loads it
 * again. Creating a room or clicking one opens a dialog; the entered token is hashed with md5Hex
 * and passed to joinRoom, which asks for a game authorization and, on success, starts a
 * TeamWaitSocketRunnable on a new thread. enterRunRoom sends a type 7 message and passes resultMap
 * on to TeamRunFragment.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBaseActivity;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.adapter.RoomAdapter;
import com.alnolin.train.callback.FragmentNavigator;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.PrefsHelper;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamWaitFragment extends BaseFragment implements View.OnClickListener, RoomAdapter.OnRoomClickListener {
    public final static String TAG = TeamWaitFragment.class.getName();

    private FragmentNavigator callback;
    /**
     * Set in onAttach by a cast; used for prefs, dialogs, the grid context and sending.
     */
    RunBaseActivity activity;
    private RecyclerView recyclerView;
    private RoomAdapter adapter;
    /**
     * Replaced by the list in each successful load.
     */
    private ArrayList<HashMap<String, Object>> roomList;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Overwritten in initData and reused by the swipe refresh.
     */
    private int roomType = 6;
    /**
     * Raw text from the create dialog; it is hashed each time it is used.
     */
    private String roomToken = null;
    /**
     * Holds either the create response map or the clicked room's map, whichever came last;
     * enterRunRoom forwards it as "data".
     */
    HashMap<String, Object> resultMap;

    private int runType = 1;
    /**
     * Package-private; set from the joinRoom response and null when the response has no
     * authorization.
     */
    String authorization = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_team_wait;
    }

    @Override
    protected void initData() {
        // runType 1 and 2 both give room type 6 and only rowing gives 7, the same rule createRoom
        // uses.
        if (runType == 2)//单车
        {
            roomType = 6;
        } else if (runType == 3)//划船
        {
            roomType = 7;
        } else {
            roomType = 6;
        }

        // The callback uses refreshLayout and recyclerView, which initView assigns.
        loadRooms(roomType);
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) viewHelper.findView(R.id.swipeRefreshLayout);
        // Reloads with the current roomType; the load callback stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRooms(roomType);
            }
        });

        recyclerView = (RecyclerView) viewHelper.findView(R.id.recycle_map);
        // Three columns; the context is the activity set in onAttach.
        GridLayoutManager gridlayoutmanager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridlayoutmanager);
        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.tv_create_room, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Debug-E", TAG + "----onAttach");
        activity = (RunBaseActivity) context;

        if (activity.getClass().equals(RunBikeActivity.class)) {//单车
            Log.e("Debug-E", "getClass  true: " + activity.getClass());
            runType = 2;
        } else if (activity.getClass().equals(RowingActivity.class) || activity.getClass().equals(RowingActivity2.class)) {//划船
            Log.e("Debug-E", "getClass  false: " + activity.getClass());
            runType = 3;
        } else {//普通跑步
            runType = 1;
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike the back button in TeamRunFragment, this releases nothing and only navigates to
        // RunCheckFragment.
        if (v.getId() == R.id.back) {
            if (callback != null) {
                callback.navigate(TAG, RunCheckFragment.TAG, null);
            }
        } else if (v.getId() == R.id.tv_create_room) {
            DialogHelper.getInstance().showCreateRoomDialog(activity, new ValueCallback<String[]>() {
                @Override
                public void onReceiveValue(String[] value) {
                    // The dialog must return at least three values. Index 2 is kept as roomToken
                    // and is hashed with md5Hex both for createRoom and for the later joinRoom, so
                    // both calls get the same value. Index 1 must parse as an int or
                    // Integer.parseInt throws NumberFormatException. Index 0 is passed unchanged.
                    roomToken = value[2];
                    String macId = PrefsHelper.getInstance(activity).getString(
                        "MACHINE_macId");
                    String macType = PrefsHelper.getInstance(activity).getString(
                        "MACHINE_macType");
                    // On success the create response becomes resultMap and its gameroom_id is
                    // joined at once with the same hashed token; on failure only an error toast
                    // appears.
                    ApiClient.getInstance().createRoom(null,
                                                       macId,
                                                       macType,
                                                       Integer.parseInt(value[1]),
                                                       value[0],
                                                       CommonUtils.md5Hex(roomToken),
                                                       runType == 3 ? 7 : 6,//划船房间类型划船有单独的
                                                       result -> ApiClient.getInstance().handleResult(
                                                           result,
                                                           resultCode -> {
                                                               if (resultCode
                                                                   == ResultCode.SUCCESS) {
                                                                   resultMap = result.getResultMap();
                                                                   String gameroomId = MapUtils.getString(
                                                                       resultMap,
                                                                       "gameroom_id");
                                                                   joinRoom(gameroomId,
                                                                            CommonUtils.md5Hex(
                                                                                roomToken));
                                                               } else {
                                                                   ToastUtils.showError(
                                                                       resultCode);
                                                               }
                                                           }));
                }
            });
        }
    }

    /**
     * Machine id and type come from prefs. Each successful load builds a new adapter on the new
     * list and registers this fragment for room clicks.
     */
    public void loadRooms(int roomType) {
        String macId = PrefsHelper.getInstance(activity).getString("MACHINE_macId");
        String macType = PrefsHelper.getInstance(activity).getString("MACHINE_macType");
        ApiClient.getInstance().getRoomList(null,
                                            macId,
                                            macType,
                                            roomType,
                                            result -> ApiClient.getInstance().handleResult(result,
                                                                                           resultCode -> {
                                                                                               // The spinner stops first, whether the load succeeds
                                                                                               // or fails.
                                                                                               refreshLayout.setRefreshing(
                                                                                                   false);
                                                                                               if (resultCode
                                                                                                   == ResultCode.SUCCESS) {
                                                                                                   // A new adapter is built each time rather than
                                                                                                   // updating the old one, so room clicks go to this
                                                                                                   // fragment on the fresh list.
                                                                                                   roomList = MapUtils.getList(
                                                                                                       result.getResultMap(),
                                                                                                       "roomList");
                                                                                                   adapter = new RoomAdapter(
                                                                                                       getContext(),
                                                                                                       roomList);
                                                                                                   adapter.setOnRoomClickListener(
                                                                                                       TeamWaitFragment.this);
                                                                                                   recyclerView.setAdapter(
                                                                                                       adapter);
                                                                                               } else {
                                                                                                   ToastUtils.showError(
                                                                                                       resultCode);
                                                                                               }
                                                                                           }));
    }

    /**
     * The token comes in already hashed. The checks run in order: a missing authorization shows
     * one toast, a null result map another, and only when both are present does the socket thread
     * start.
     */
    private void joinRoom(String gameroomId, String token) {
        String macId = PrefsHelper.getInstance(activity).getString("MACHINE_macId");
        String macType = PrefsHelper.getInstance(activity).getString("MACHINE_macType");
        ApiClient.getInstance().getGameAuthorization(null,
                                                     macId,
                                                     macType,
                                                     gameroomId,
                                                     token,
                                                     result -> ApiClient.getInstance().handleResult(
                                                         result,
                                                         resultCode -> {
                                                             if (resultCode
                                                                 == ResultCode.SUCCESS) {
                                                                 authorization = MapUtils.getString(
                                                                     result.getResultMap(),
                                                                     "authorization");
                                                                 HashMap<String,
                                                                     Object> game = result.getResultMap();
                                                                 if (authorization
                                                                     == null) {
                                                                     Log.e("Debug-E",
                                                                           "等待初始化：");
                                                                     ToastUtils.show(
                                                                         ProjectContext.appContext,
                                                                         "等待初始化");
                                                                 } else if (game
                                                                     == null) {
                                                                     Log.e("Debug-E",
                                                                           "未找到空闲房间：");
                                                                     ToastUtils.show(
                                                                         ProjectContext.appContext,
                                                                         "未找到空闲房间");
                                                                 } else {
                                                                     // The runnable gets this fragment, and its work runs
                                                                     // on a separate thread rather than in the network
                                                                     // callback.
                                                                     new Thread(new TeamWaitSocketRunnable(this)).start();
                                                                 }
                                                             } else {
                                                                 ToastUtils.showError(
                                                                     resultCode);
                                                             }
                                                         }));
    }

    /**
     * Without a callback, back and enterRunRoom do not navigate.
     */
    public void setCallback(FragmentNavigator callback) {
        this.callback = callback;
    }

    /**
     * The sex pref is put into the JSON without quotes, so it is read as a literal; for example
     * "1" gives {"type": 7,"config":{"sex":1}}. The message is sent before navigating, and the
     * bundle carries resultMap under "data".
     */
    public void enterRunRoom() {
        String enter = "{" + "\"type\": 7," + "\"config\":{\"sex\":"
                       + LoginManager.getInstance().getPref("sex") + "}" + "}";
        activity.sendMessage(enter);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", resultMap);
        if (callback != null) {
            callback.navigate(TAG, TeamRunFragment.TAG, bundle);
        }
    }

    @Override
    public void onJoinClick(HashMap<String, Object> room) {
        // The clicked room is stored before the dialog opens, so both joinRoom and a later
        // enterRunRoom use this room. The dialog value is cast to String and hashed with md5Hex,
        // the same way as a created room's token.
        resultMap = room;
        // The callback is a raw ValueCallback, so the (String) cast below throws
        // ClassCastException if the dialog returns any other type.
        DialogHelper.getInstance().showCreateJoinRoomDialog(activity, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                joinRoom(MapUtils.getString(resultMap, "gameroom_id"), CommonUtils.md5Hex((String) value));
            }
        });
    }
}
