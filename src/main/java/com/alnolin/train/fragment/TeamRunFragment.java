/*
 * Shows a shared workout room: the local user's figures plus one row per room member, drawn by a
 * TeamRunAdapter over the users list. The host activity passes device readings to updateMetrics,
 * which turns them into the distance, cal, speed and incline strings. sendRunData sends those
 * strings to the room as a type 5 message. Room messages come in through handleMessage, which adds
 * members, applies their type 5 figures or resets the local device on type 9. runType is set in
 * onAttach from the host activity's class and decides the adapter mode, whether incline is hidden
 * and which device reset runs.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.internal.Primitives;
import com.google.gson.Gson;

import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.adapter.TeamRunAdapter;
import com.alnolin.train.adapter.VideoAdapter;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBaseActivity;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.bean.RoomMessage;
import com.alnolin.train.bean.RoomUser;
import com.alnolin.train.callback.FragmentNavigator;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class TeamRunFragment extends BaseFragment implements View.OnClickListener, VideoAdapter.OnVideoClickListener {
    public final static String TAG = TeamRunFragment.class.getName();
    private FragmentNavigator callback;

    /**
     * Set in onAttach by casting the context, so a host that is not a RunBaseActivity throws
     * ClassCastException there; it is used for sending, releasing the connection, UI-thread posts
     * and as the adapter's context.
     */
    private RunBaseActivity activity;

    /**
     * 2 when hosted by RunBikeActivity, 3 by RowingActivity or RowingActivity2, otherwise 1.
     */
    private int runType = 1;

    private HashMap<String, Object> metrics;


    /**
     * Created in initData if absent, and cancelled, purged and set to null on back or in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Bound to the thread that constructs the fragment; handleMessage uses it to delay its type 6
     * reply.
     */
    private Handler handler = new Handler();

    /**
     * The local user is added first in initData, and addGameUser appends other members by user_id
     * without duplicates; the adapter is built on this same list.
     */
    ArrayList<RoomUser> users = new ArrayList<>();

    TeamRunAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_team_run;
    }

    /**
     * refreshAdapter at the end of this method uses recyclerView, which initView assigns.
     */
    @Override
    protected void initData() {
        //获取头像
        ImageLoader.loadCircleImage((ImageView) viewHelper.findView(R.id.iv_header), LoginManager.getInstance().getPref(
            "icon_url"));
        ImageLoader.loadCircleImage((ImageView) viewHelper.findView(R.id.iv_header_me), LoginManager.getInstance().getPref(
            "icon_url"));

        //获取用户名
        viewHelper.setText(R.id.tv_username, LoginManager.getInstance().getPref("username"));
        viewHelper.setText(R.id.tv_name_me, LoginManager.getInstance().getPref("username"));

        //开始计时
        if (timer == null)
            timer = new Timer();
        // The first run comes after 300 ms, then again 5000 ms after each run (fixed delay); if
        // timer is already set, this task is added to it.
        timer.schedule(new TeamRunTimerTask(this), 300, 5000L);

        //将自己添加到列表中
        RoomUser roomUser = new RoomUser();
        roomUser.setUser_id(LoginManager.getInstance().getPref("user_id"));
        roomUser.setIcon_url(LoginManager.getInstance().getPref("icon_url"));
        roomUser.setUsername(LoginManager.getInstance().getPref("username"));
        // The own entry starts from the current metric strings, which stay "0.0" until
        // updateMetrics has run after onResume.
        roomUser.setDistance(distance);
        roomUser.setSpeed(speed);
        roomUser.setCal(cal);
        roomUser.setIncline(incline);
        users.add(roomUser);

        refreshAdapter();
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) viewHelper.findView(R.id.recycle_map);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.refresh, this);

        // runType comes from onAttach; rowing hides the incline text, its container and its
        // divider view.
        if (runType == 3)//划船隐藏坡度
        {
            viewHelper.findView(R.id.tv_incline_me).setVisibility(View.GONE);
            viewHelper.findView(R.id.ll_incline).setVisibility(View.GONE);
            viewHelper.findView(R.id.view_incline).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Debug-E", TAG + "----onAttach");
        activity = (RunBaseActivity) context;

        // getClass().equals checks the exact class, so a subclass of RunBikeActivity or of a
        // rowing activity falls through to runType 1.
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
        // Leaving releases the activity's connection, empties the member list and stops the timer
        // before navigating to RunCheckFragment.
        if (v.getId() == R.id.back) {
            activity.releaseConnection();
            users.clear();
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            Log.e("Debug-E", "离开室内跑");
            if (callback != null) {
                callback.navigate(TAG, RunCheckFragment.TAG, null);
            }
        } else if (v.getId() == R.id.refresh) {
            // Only the right button acts: a type 9 message goes to the room and the local device
            // is reset for bike or rowing; runType 1 has no local reset.
            DialogHelper.getInstance().showMessageDialog(activity, "确定要重置现有运动数据吗？", "取消", "确定",
                                                         action -> {
                                                             if (action == DialogHelper.ButtonAction.RIGHT) {
                                                                 if (activity != null) {
                                                                     activity.sendMessage("{\"type\":9}");
                                                                 }
                                                                 if (runType
                                                                     == 2)//单车训练
                                                                 {
                                                                     BluetoothDeviceManager.getInstance()
                                                                         .resetSingleBike(true,
                                                                                          0,
                                                                                          0);
                                                                 } else if (runType
                                                                     == 3) {
                                                                     BluetoothDeviceManager.getInstance()
                                                                         .resetRowing();
                                                                 }
                                                             }
                                                         });
        }
    }

    /**
     * Values are inserted as quoted strings: x cal, y incline, z distance, v speed, and nextIndex
     * is fixed to "111". For example distance "1.25" and speed "8.0" give "z": "1.25" and "v":
     * "8.0"; updateGameUser reads the same letters on the receiving side.
     */
    public void sendRunData() {
        String str = "{" + "\"type\": 5," + "\"x\": \"" + cal + "\"," + "\"y\": \""
                     + incline + "\"," + "\"z\": \"" + distance + "\","
                     + "\"v\": \"" + speed + "\"," + "\"nextIndex\": \"111\"" + "}";
        activity.sendMessage(str);

        // The view update is posted to the UI thread, so this method may be called from another
        // thread.
        activity.runOnUiThread(new TeamRunNumberUpdater(this));
    }

    /**
     * updateMetrics ignores all readings until the first onResume; nothing here sets it back to
     * false.
     */
    private boolean resumed = false;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onDestroy() {
        // Stops the timer so its task does not keep running after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Already formatted display text, shared by initData, updateMetrics, sendRunData and
     * updateMyItem.
     */
    String speed = "0.0";
    String cal = "0.0";
    String incline = "0.0";
    String distance = "0.0";

    /**
     * Each key is applied only when its string is non-empty, so a partial map keeps the earlier
     * values of the missing keys. Distance is divided by 1000 before formatDistance (for example
     * "1500" gives 1.5), speed by 10 before format ("85" gives 8.5), incline is just parsed and
     * formatted, and kcal is copied as it is.
     */
    public void updateMetrics(HashMap<String, Object> metrics) {
        if (!resumed)
            return;
        this.metrics = metrics;
        if (!TextUtils.isEmpty(MapUtils.getString(metrics, "distance"))) {
            distance = "" + NumberUtils.formatDistance(
                NumberUtils.parseFloat(MapUtils.getString(metrics, "distance")) / 1000f);
            viewHelper.setText(R.id.tv_distance, distance);
            viewHelper.setText(R.id.tv_distance_me, distance + " km  ");
        }

        if (!TextUtils.isEmpty(MapUtils.getString(metrics, "kcal"))) {
            cal = "" + MapUtils.getString(metrics, "kcal");
            viewHelper.setText(R.id.tv_cal, cal);
            viewHelper.setText(R.id.tv_cal_me, cal + " kcal");
        }
        if (!TextUtils.isEmpty(MapUtils.getString(metrics, "speed"))) {
            speed = "" + NumberUtils.format(
                NumberUtils.parseFloat(MapUtils.getString(metrics, "speed")) / 10f);
            viewHelper.setText(R.id.tv_speed, speed);
            viewHelper.setText(R.id.tv_speed_me, speed + " km/h");
        }
        if (!TextUtils.isEmpty(MapUtils.getString(metrics, "incline"))) {
            incline = "" + NumberUtils.format(
                NumberUtils.parseFloat(MapUtils.getString(metrics, "incline")) / 1f);
            viewHelper.setText(R.id.tv_incline, incline);
            viewHelper.setText(R.id.tv_incline_me, incline + " %   ");
        }
    }

    // Copies the latest local metrics into the current user's list entry
    static void updateMyItem(TeamRunFragment fragment) {
        for (RoomUser user : fragment.users) {
            // Entries are matched against the stored user_id; there is no break, so every matching
            // entry gets the values.
            if (LoginManager.getInstance().getPref("user_id").equals(user.getUser_id())) {
                user.setDistance(fragment.distance);
                user.setSpeed(fragment.speed);
                user.setCal(fragment.cal);
                user.setIncline(fragment.incline);
            }
        }
    }

    /**
     * Synchronized, so two message threads cannot change users at the same time. Types 0, 7 and 10
     * return before parsing, and type 7 asks for the member list by sending type 6 after 300 ms.
     * Every other type is parsed, and a message with no gameUser is dropped, including types 6 and
     * 9. Types 2, 3, 4 and -2 do nothing.
     */
    public synchronized void handleMessage(int type, String ms) {
        Log.e("onMessageResponse：", "-------------------RunRoomMapMoreFragment-------------------\n");
        if (type == 0) {
            //心跳
            Log.e("心跳回复：", "----***----");
            return;
        }
        if (type == 7)
        {
            // The runnable runs on the handler's thread, and activity is checked again because it
            // may have changed during the delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.sendMessage("{\"type\":6}");
                    }
                }
            }, 300);
            return;
        }
        if (type == 10) {
            return;
        }
        Object json = new Gson().fromJson(ms, (Type) RoomMessage.class);
        // Primitives.wrap returns a non-primitive class unchanged, so this cast only gives the
        // parsed object its RoomMessage type.
        RoomMessage message = Primitives.wrap(RoomMessage.class).cast(json);
        if (message.getGameUser() == null) {
            return;
        }
        String user_id = message.getGameUser().getUser_id();
        if (type == 1) {
            addGameUser(message.getGameUser());
        } else if (type == 2 || type == 3 || type == 4) {
        } else if (type == 5) {
            updateGameUser(message);
        } else if (type == 6) {
            ArrayList<RoomMessage.GameUser> list = message.getGameUsers();
            if (list != null)
                for (RoomMessage.GameUser gameUser : list) {
                    addGameUser(gameUser);
                    // The refresh button is shown only when the listed owner (isowner 1) is the
                    // local user.
                    if (gameUser.getUser_id().equals(LoginManager.getInstance().getPref(
                        "user_id")) && gameUser.getIsowner() == 1) {
                        viewHelper.setVisible(R.id.refresh, true);
                    }
                }
        } else if (type == -2) {
        } else if (type == 9) {//刷新数据
            if (runType == 2)//单车训练
            {
                BluetoothDeviceManager.getInstance().resetSingleBike(true, 0, 0);
            } else if (runType == 3) {
                BluetoothDeviceManager.getInstance().resetRowing();
            }
        }
    }

    /**
     * The video map is passed as Serializable under "data" to RealVideoFragment.
     */
    @Override
    public void onVideoClick(HashMap<String, String> video) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", video);
        if (callback != null) {
            callback.navigate(TAG, RealVideoFragment.TAG, bundle);
        }
    }

    /**
     * Without a callback, back and video clicks do not navigate.
     */
    public void setCallback(FragmentNavigator callback) {
        this.callback = callback;
    }

    /**
     * Linear scan by user_id; a new entry gets only icon, name and id, and the adapter is
     * refreshed only when something is added.
     */
    public void addGameUser(RoomMessage.GameUser gameUser) {
        boolean isAdd = true;
        for (RoomUser user : users) {
            if (user.getUser_id().equals(gameUser.getUser_id())) {
                isAdd = false;
            }
        }

        if (isAdd) {
            RoomUser roomUser = new RoomUser();
            roomUser.setIcon_url(gameUser.getIcon_url());
            roomUser.setUsername(gameUser.getUsername());
            roomUser.setUser_id(gameUser.getUser_id());
            users.add(roomUser);
            refreshAdapter();
        }
    }

    /**
     * Makes sure the sender is listed, then copies v to speed, x to cal, y to incline and z to
     * distance for the first matching entry, the same letters sendRunData writes.
     */
    public void updateGameUser(RoomMessage message) {
        addGameUser(message.getGameUser());
        for (RoomUser user : users) {
            if (user.getUser_id().equals(message.getGameUser().getUser_id())) {
                RoomMessage.Position payload = message.getMsg();
                user.setSpeed(payload.getV() + "");
                user.setCal(payload.getX() + "");
                user.setIncline(payload.getY() + "");
                user.setDistance(payload.getZ() + "");
                break;
            }
        }
        refreshAdapter();
    }

    /**
     * The first call builds the adapter with activity, users and runType; later calls pass the
     * same list to setItems.
     */
    final void refreshAdapter() {
        Log.e("Debug-E", "onDataChange:" + users.size());
        if (adapter == null) {
            adapter = new TeamRunAdapter(activity, users, runType);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(users);
        }
    }
}
