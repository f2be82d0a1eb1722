/*
 * Shows a sideways list of eight preset routes for the host activity's equipment. When a route is
 * tapped, it fetches an authorization and starts a background socket connection for that route's
 * room. onAttach checks the host activity's class to pick a mode. loadData, which runs again each
 * time the fragment is shown, builds that mode's room list and passes it to RunRoomMapAdapter with
 * this fragment as the click listener. onItemClick stores the tapped room in selectedRoom;
 * openMoreFragment later passes it to the detail fragment, after sending a config message to the
 * activity. All screen changes go through the FragmentNavigator given to setNavigator, and are
 * skipped while none is set.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBaseActivity;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.adapter.RunRoomMapAdapter;
import com.alnolin.train.bean.GameRoom;
import com.alnolin.train.callback.FragmentNavigator;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import app.text.TextBuilder;

import java.util.ArrayList;

/**
 * Serves as both the back-button listener and the adapter's item listener, so a single instance
 * owns the room list, the current selection and the fetched authorization.
 */
public class RunRoomMapFragment extends BaseFragment implements View.OnClickListener, RunRoomMapAdapter.OnItemClickListener {

    /**
     * Used as this fragment's identity in every navigator switch, as the source screen.
     */
    public static final String TAG = RunRoomMapFragment.class.getName();

    private FragmentNavigator navigator;

    /**
     * Replaced by a new list on every loadData call, never changed in place.
     */
    private ArrayList<GameRoom> rooms;
    private RecyclerView recyclerView;

    /**
     * Filled from the authorization response on each route tap; in this class it is read only
     * inside that same callback.
     */
    String authorization = null;
    /**
     * Stays null until the first tap, so openMoreFragment called before any tap puts null under
     * the bundle key.
     */
    private GameRoom selectedRoom = null;
    /**
     * Set by a cast in onAttach, so a host that is not a RunBaseActivity throws a
     * ClassCastException there.
     */
    RunBaseActivity activity;
    // 1 = treadmill, 2 = bike, 3 = rowing
    private int mode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_room_map;
    }

    @Override
    protected void initView() {
        // viewHelper comes from BaseFragment; the result is cast because it is typed as a plain
        // view.
        recyclerView = (RecyclerView) viewHelper.findView(R.id.recycle_map);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the route cards scroll sideways instead of stacking.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only the back button is wired here; taps on rows reach this class through the adapter
        // instead.
        viewHelper.setOnClickListener(R.id.back, this);
    }

    @Override
    protected void loadData() {
        // Used only by the treadmill branch to read string resources; getActivity returns null
        // when the fragment is detached, and getResources would then fail.
        Context context = getActivity();

        // Bike mode. List ids run 1 to 8 and room ids 272 to 279, but the drawables start at map
        // 5: index 0 gets room_bike_map_5 and index 4 gets room_bike_map_1.
        if (mode == 2){
            ArrayList<GameRoom> list = new ArrayList<>();
            // The loop bound of 8 must match the number of switch cases; an index with no case
            // would still be added to the list, with only its id set.
            for (int index = 0; index < 8; index++) {
                GameRoom room = new GameRoom();
                room.setId(index + 1);
                switch (index) {
                    case 0:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_5, "", "", 12.1F);
                        room.setGameroom_id(272);
                        break;
                    case 1:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_6, "", "", 14.58F);
                        room.setGameroom_id(273);
                        break;
                    case 2:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_7, "", "", 15.68F);
                        room.setGameroom_id(274);
                        break;
                    case 3:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_8, "", "", 11.12F);
                        room.setGameroom_id(275);
                        break;
                    case 4:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_1, "", "", 14.45F);
                        room.setGameroom_id(276);
                        break;
                    case 5:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_2, "", "", 32.92F);
                        room.setGameroom_id(277);
                        break;
                    case 6:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_3, "", "", 17.18F);
                        room.setGameroom_id(278);
                        break;
                    case 7:
                        TextBuilder.fillRoom(room, R.drawable.room_bike_map_4, "", "", 29.54F);
                        room.setGameroom_id(279);
                        break;
                }
                list.add(room);
            }
            rooms = list;
            }
        else if (mode == 3){
            // Rowing mode keeps the drawables in order, map 1 to 8, with room ids 283 to 290.
            ArrayList<GameRoom> list = new ArrayList<>();
            for (int index = 0; index < 8; index++) {
                GameRoom room = new GameRoom();
                room.setId(index + 1);
                switch (index) {
                    case 0:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_1, "", "", 12.15F);
                        room.setGameroom_id(283);
                        break;
                    case 1:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_2, "", "", 7.83F);
                        room.setGameroom_id(284);
                        break;
                    case 2:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_3, "", "", 13.23F);
                        room.setGameroom_id(285);
                        break;
                    case 3:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_4, "", "", 8.89F);
                        room.setGameroom_id(286);
                        break;
                    case 4:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_5, "", "", 7.12F);
                        room.setGameroom_id(287);
                        break;
                    case 5:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_6, "", "", 8.0F);
                        room.setGameroom_id(288);
                        break;
                    case 6:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_7, "", "", 7.0F);
                        room.setGameroom_id(289);
                        break;
                    case 7:
                        TextBuilder.fillRoom(room, R.drawable.room_rowing_map_8, "", "", 9.24F);
                        room.setGameroom_id(290);
                        break;
                }
                list.add(room);
            }
            rooms = list;
        }else{
            // Treadmill and any other mode value. Names and cities come from string resources
            // through context, instead of TextBuilder.fillRoom.
            ArrayList<GameRoom> list = new ArrayList<>();
            for (int index = 0; index < 8; index++) {
                GameRoom room = new GameRoom();
                room.setId(index + 1);
                switch (index) {
                    case 0:
                        // Worked case, index 3: list id 4, drawable room_map_4, distance 1.5F,
                        // room id 262.
                        room.setRes(R.drawable.room_map_1);
                        room.setName(context.getResources().getString(R.string.room_map_name_1));
                        room.setCity(context.getResources().getString(R.string.room_map_city_1));
                        room.setDistance(2.52F);
                        room.setGameroom_id(259);
                        break;
                    case 1:
                        room.setRes(R.drawable.room_map_2);
                        room.setName(context.getResources().getString(R.string.room_map_name_2));
                        room.setCity(context.getResources().getString(R.string.room_map_city_2));
                        room.setDistance(4.71F);
                        room.setGameroom_id(260);
                        break;
                    case 2:
                        room.setRes(R.drawable.room_map_3);
                        room.setName(context.getResources().getString(R.string.room_map_name_3));
                        room.setCity(context.getResources().getString(R.string.room_map_city_3));
                        room.setDistance(2.63F);
                        room.setGameroom_id(261);
                        break;
                    case 3:
                        room.setRes(R.drawable.room_map_4);
                        room.setName(context.getResources().getString(R.string.room_map_name_4));
                        room.setCity(context.getResources().getString(R.string.room_map_city_4));
                        room.setDistance(1.5F);
                        room.setGameroom_id(262);
                        break;
                    case 4:
                        room.setRes(R.drawable.room_map_5);
                        room.setName(context.getResources().getString(R.string.room_map_name_5));
                        room.setCity(context.getResources().getString(R.string.room_map_city_5));
                        room.setDistance(1.89F);
                        room.setGameroom_id(263);
                        break;
                    case 5:
                        room.setRes(R.drawable.room_map_6);
                        room.setName(context.getResources().getString(R.string.room_map_name_6));
                        room.setCity(context.getResources().getString(R.string.room_map_city_6));
                        room.setDistance(2.76F);
                        room.setGameroom_id(264);
                        break;
                    case 6:
                        room.setRes(R.drawable.room_map_7);
                        room.setName(context.getResources().getString(R.string.room_map_name_7));
                        room.setCity(context.getResources().getString(R.string.room_map_city_7));
                        room.setDistance(3.25F);
                        room.setGameroom_id(265);
                        break;
                    case 7:
                        room.setRes(R.drawable.room_map_8);
                        room.setName(context.getResources().getString(R.string.room_map_name_8));
                        room.setCity(context.getResources().getString(R.string.room_map_city_8));
                        room.setDistance(3.31F);
                        room.setGameroom_id(266);
                        break;
                }
                list.add(room);
            }
            rooms = list;
        }


        // A new adapter is built on every call, so coming back to this screen rebuilds the whole
        // list; it takes getContext rather than the local context.
        RunRoomMapAdapter adapter = new RunRoomMapAdapter(getContext(), rooms);
        // Row taps come back to onItemClick on this fragment.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Until this is called, back navigation and openMoreFragment's switch do nothing.
     */
    public void setNavigator(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * The JSON is sent to the activity even when no navigator is set. The stored "sex" preference
     * is appended without quotes: for a stored 1 the message is {"type": 7,"config":{"sex":1}}.
     */
    public void openMoreFragment() {
        String json = TextBuilder.newBuilder("{\"type\": 7,\"config\":{\"sex\":").append(LoginManager.getInstance().getPref("sex")).append("}}").toString();
        activity.sendMessage(json);

        Bundle bundle = new Bundle();
        // putSerializable accepts only Serializable values, so GameRoom must implement
        // Serializable for this to compile.
        bundle.putSerializable("MAP_DATA", selectedRoom);
        if (navigator != null) {
            navigator.switchFragment(TAG, RunRoomMapMoreFragment.TAG, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that registers this listener.
        switch (v.getId()) {
            case R.id.back:
                // Rowing returns to RunCheckFragment; bike and treadmill return to
                // RunRoomFragment.
                if (mode == 3){
                    if (navigator != null) {
                        navigator.switchFragment(TAG, RunCheckFragment.TAG, null);
                    }
                }else {
                    if (navigator != null) {
                        navigator.switchFragment(TAG, RunRoomFragment.TAG, null);
                    }
                }            break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity for sendMessage in openMoreFragment.
        activity = (RunBaseActivity) context;
        // The check uses exact class equality, so a subclass of RunBikeActivity or of either
        // rowing activity would get mode 1.
        if (activity.getClass().equals(RunBikeActivity.class)){
            Log.e("Debug-E", TextBuilder.newBuilder("getClass  true: ").append(activity.getClass()).toString());
            mode = 2;
        }else if(activity.getClass().equals(RowingActivity.class) || activity.getClass().equals(RowingActivity2.class)){
            Log.e("Debug-E", TextBuilder.newBuilder("getClass  false: ").append(activity.getClass()).toString());
            mode = 3;
        }else{
            mode = 1;
        }
        Log.e("Debug-E", RunRoomMapFragment.TAG+"----onAttach");
    }


    @Override
    public void onItemClick(GameRoom room) {
        // Saved before the network call, so openMoreFragment can use it even while the call is
        // still pending.
        selectedRoom = room;

        // Turned into a string once and captured by the nested lambdas below.
        String gameroomId = String.valueOf(room.getGameroom_id());

        // Two nested callbacks: the first gets the raw response, the second gets the result code
        // that handleResult reads from it.
        ApiClient.getInstance().getAuthorization("getAuthorization", response -> {
            ApiClient.getInstance().handleResult(response, byteCode -> {
                if (byteCode == ResultCode.SUCCESS) {
                    // Read from the response's result map; a missing key makes this null, which
                    // the next check handles by stopping after a toast.
                    authorization = MapUtils.getString(response.getResultMap(), "authorization");

                    if (authorization == null) {
                        Log.e("Debug-E", "");
                        ToastUtils.showText(ProjectContext.appContext, "");
                        return;
                    }
                    if (gameroomId == null) {
                        Log.e("Debug-E", "未找到空闲房间：");
                        ToastUtils.showText(ProjectContext.appContext, "未找到空闲房间");
                    } else {
                        // Runs on a new thread so the socket work happens off the thread that
                        // delivered the callback; the runnable gets this fragment and the room id.
                        new Thread(new SocketConnectRunnable(RunRoomMapFragment.this, gameroomId)).start();
                    }
                } else {
                    // Any code other than SUCCESS is passed to ToastUtils.showResult for display.
                    ToastUtils.showResult(byteCode);
                }
            });
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On becoming visible again, loadData rebuilds the list and adapter; selectedRoom and
        // authorization keep their old values.
        if (!hidden) {
            loadData();
        }
    }
}
