/*
 * Hosts the shared-route map for a multi-user indoor workout room. It picks one of eight stored
 * routes using the room id and the equipment mode, draws that route, and moves the local user's
 * avatar along it at the speed the exercise device reports. Device snapshots arrive through
 * updateStatus, which drives a three-step runState and ends the session when the device stops
 * after moving or when the reported distance reaches the room's target. Room messages arrive
 * through handleMessage and keep otherUsers and their avatar markers in step, while sendPosition
 * pushes the local position out. Finished players from the room ranking are replayed as extra
 * moving markers, and a reached goal is posted to the server before the summary panel is shown.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.fragment.MapFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBaseActivity;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.adapter.RunRoomEndAdapter;
import com.alnolin.train.bean.GameRoom;
import com.alnolin.train.bean.GameStatisBody;
import com.alnolin.train.bean.PresetRoutes;
import com.alnolin.train.bean.RoomMessage;
import com.alnolin.train.bean.RoomUser;
import com.alnolin.train.bean.RouteRepository;
import com.alnolin.train.bean.RouteSettings;
import com.alnolin.train.callback.FragmentNavigator;
import com.alnolin.train.equipment.MovingMarker;
import com.alnolin.train.equipment.NearestPointFinder;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one RunBaseActivity host and one GameRoom passed as the MAP_DATA argument.
 * The map view's lifecycle is forwarded from the fragment's own callbacks. setListener must be
 * called before the start, end, speed or incline buttons are used.
 */
public class RunRoomMapMoreFragment extends MapFragment implements View.OnClickListener {
    /**
     * Used as this fragment's key when switchFragment moves back to RunRoomMapFragment.
     */
    public static final String TAG = RunRoomMapMoreFragment.class.getName();
    /**
     * A TextureMapView needs its lifecycle forwarded. Here that is onCreate in initViews, then
     * onResume, onPause, onSaveInstanceState and onDestroy below.
     */
    private TextureMapView mapView;
    /**
     * Null until the first initData call, which uses null as the sign that the map and route have
     * not been set up yet.
     */
    AMap aMap;

    /**
     * Camera zoom captured when a map gesture ends. This class only writes it; it is
     * package-visible.
     */
    float zoomLevel = 16;

    // 路线起点坐标
    private double startLat, startLng;

    /**
     * Room read from the MAP_DATA argument. Its getId picks the route, getDistance gives the
     * target, and getGameroom_id keys the server calls.
     */
    private GameRoom gameRoom;

    /**
     * Target distance in kilometres. The goal check compares device metres against sumDistance *
     * 1000, so a value of 5 is reached at 5000 m.
     */
    private float sumDistance;

    /**
     * Set only in onAttach. In initData it chooses the buttons, labels and route source; in
     * updateStatus it decides whether the incline slot shows distance.
     */
    private int runMode; // 1 跑步 2 单车 3 划船机
    private RecyclerView endRecycler;

    /**
     * Shows the room ranking fetched in initData, after sorting with EndTimeComparator.
     */
    private RunRoomEndAdapter rankAdapter;
    /**
     * Shows the ranking headcount, for example "排行榜  3人" for three entries.
     */
    private TextView rankCountView;

    /**
     * Host cast in onAttach. It sends room messages, switches rowing mode on and off, and releases
     * the connection.
     */
    private RunBaseActivity activity;

    /**
     * Map-mode picker. cutIv shows or hides it, and it is hidden again after any choice.
     */
    private RadioGroup modelGroup;

    /**
     * The isStop flag from the latest device snapshot.
     */
    private boolean stopped;

    /**
     * True from the start button until finishRun. While it is false, updateStatus changes only
     * statusData and runState.
     */
    private boolean running;

    /**
     * Latest device snapshot, kept so finishRun can build the summary and the upload. Keys read
     * are isStop, speed (divided by 10 for km/h), distance (metres, shown divided by 1000 as km),
     * totalTime (passed to formatSeconds), kcal and incline.
     */
    private HashMap<String, Object> statusData;

    /**
     * 0 means waiting, 1 means the device reported a stop while waiting, and 2 means the device is
     * moving after that stop. Only state 2 lets a device stop or stopAndFinish end the run, and
     * finishRun returns it to 0.
     */
    private int runState;

    /**
     * Local user's avatar on the route. finishRun sets it to null, so every later use must
     * null-check it.
     */
    private MovingMarker movingMarker;
    /**
     * Info-window views, built once by infoWindowAdapter and kept so updateStatus can rewrite the
     * distance text in place.
     */
    LinearLayout infoWindowLayout;
    CircleImageView infoWindowIcon;
    TextView infoWindowDistance;
    /**
     * Set by updateStatus. When it is true, finishRun uploads the result and then clears it.
     */
    private boolean goalReached = false;  //是否已经达成目标距离

    /**
     * Uploads the result only when goalReached is set. It packs distance, time, calories, incline
     * and a derived speed into a JSON string and serializes a new GameStatisBody with Gson. After
     * the server reply is handled, it sends a type-4 message through the host. Whether or not the
     * goal was reached, it then hides the start and running panels, shows the end panel, zeros
     * currentSpeed and runState, drops movingMarker, and fills the summary from statusData.
     */
    public void finishRun() {

        if (goalReached) {
            ApiClient apiClient = ApiClient.getInstance();
            int gameroom_id = gameRoom.getGameroom_id();
            JSONObject body = new JSONObject();

            String endCalorie = MapUtils.getString(statusData, "kcal");
            String endDistance = MapUtils.getString(statusData, "distance");
            String endTime = MapUtils.getString(statusData, "totalTime");
            // Converts metres per second to tenths of km/h by multiplying by 36, the same scale as
            // the device speed field. For example, 3000 m in 900 s gives 3.333 × 36 = 120, which
            // is 12.0 km/h.
            int endSpeed = (int) (NumberUtils.toFloat(MapUtils.getString(statusData, "distance"))  / NumberUtils.toInt(MapUtils.getString(statusData, "totalTime")) * 36.0f);
            // The heart-rate field is always sent as "0".
            String endHeart = "0";
            String endSlope = MapUtils.getString(statusData, "incline");

            try {
                body.put("endCalorie",endCalorie);
                body.put("endDistance",endDistance);
                body.put("endTime",endTime);
                body.put("endSpeed",endSpeed);
                body.put("endHeart",endHeart);
                body.put("endSlope",endSlope);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String roomUserExtends = body.toString();
            GameStatisBody statisBody = new GameStatisBody();
            String user_name = LoginManager.getInstance().getPref("user_name");
            String user_id = LoginManager.getInstance().getPref("user_id");
            float avg_speed = Float.parseFloat("0");
            Gson gson = new Gson();
            String body1 = gson.toJson(statisBody);
            // The type-4 message is sent from inside handleResult's callback, so it goes out only
            // after the server has answered.
            apiClient.updateGameStatis("updateGameStatis", gameroom_id, roomUserExtends, body1, response -> {
                ApiClient.getInstance().handleResult(response, resultCode -> {
                    activity.sendMessage("{\"type\":4}");
                });
            });
            // Cleared right after the request is queued, so a second finishRun does not post the
            // same result again.
            goalReached = false;
        }
        aMap.setTouchPoiEnable(false);
        running = false;
        viewHelper.setVisible(R.id.startLayout, false);
        viewHelper.setVisible(R.id.runingLayout, false);
        viewHelper.setVisible(R.id.endView, true);
        currentSpeed = 0;
        runState = 0;
        // Only the reference is dropped, not the marker. From here on, sendPosition and speed
        // updates skip the avatar.
        movingMarker = null;
        if (!TextUtils.isEmpty(MapUtils.getString(statusData, "totalTime")) && !TextUtils.isEmpty(MapUtils.getString(statusData, "distance"))) {
            // Pace in seconds per kilometre: 3600 / (m/s) / 3.6 equals 1000 / (m/s). For example,
            // 3000 m in 900 s gives 3.333 m/s, then 3600 / 3.333 = 1080, and 1080 / 3.6 = 300 s,
            // which is five minutes per km.
            int peisu = (int) (3600.0f / (NumberUtils.toFloat(MapUtils.getString(statusData, "distance"))  / NumberUtils.toInt(MapUtils.getString(statusData, "totalTime"))) / 3.6f);
            viewHelper.setText(R.id.peisuEndTv, CommonUtils.formatDurationQuoted(peisu));
        } else {
            viewHelper.setText(R.id.peisuEndTv, "00'00\"");
        }
        if (!TextUtils.isEmpty(MapUtils.getString(statusData, "distance"))) {
            // Device metres are shown as kilometres through formatDecimal.
            viewHelper.setText(R.id.distanceEndTv, NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(statusData, "distance")) / 1000.0f) + "");
        }
        if (!TextUtils.isEmpty(MapUtils.getString(statusData, "totalTime"))) {
            viewHelper.setText(R.id.timeEndTv, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(statusData, "totalTime"))));
        }
        if (!TextUtils.isEmpty(MapUtils.getString(statusData, "kcal"))) {
            viewHelper.setText(R.id.kalorieEndTv, MapUtils.getString(statusData, "kcal"));
        }
        // Tells the host the session is over; it pairs with setRowing(true) on start.
        activity.setRowing(false);
    }
    /**
     * Ends the run from outside, but only once the device has been seen moving (runState 2). In
     * states 0 and 1 nothing is stopped or shown.
     */
    public void stopAndFinish() {
        if (runState == 2) {
            if (movingMarker != null) {
                movingMarker.stopMove();
            }
            finishRun();
        }
    }
    //定时器
    private Timer timer;
    /**
     * 关闭定时器
     */
    public void cancelTimer() {
        // cancel stops future runs and purge drops the cancelled tasks. Nulling the field lets the
        // next setup create a new Timer, because a cancelled Timer cannot accept new tasks.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    /**
     * Route in drawing order. Its first point is the start for every marker, and markers receive
     * subList views of it rather than new lists.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    /**
     * Set through setListener. The start, end, speed and incline buttons and the goal path in
     * updateStatus call it without a null check.
     */
    private FragmentNavigator listener;

    /**
     * Sets runMode by comparing the host's exact class with equals, so a subclass of
     * RunBikeActivity or of the rowing activities falls into mode 1. The cast needs the host to be
     * a RunBaseActivity and throws ClassCastException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (RunBaseActivity) context;
        if (activity.getClass().equals(RunBikeActivity.class)) {
            Log.e("Debug-E", "getClass  true: " + activity.getClass());
            runMode = 2;
        } else if (activity.getClass().equals(RowingActivity.class) || activity.getClass().equals(RowingActivity2.class)) {
            Log.e("Debug-E", "getClass  false: " + activity.getClass());
            runMode = 3;
        } else {
            runMode = 1;
        }
    }

    /**
     * Device speed in km/h (the raw reading divided by 10). It paces the avatar and fills the v
     * field in sendPosition.
     */
    private float currentSpeed = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_room_map_more;
    }

    /**
     * Wires every button to onClick, sets up the map-mode picker and the vertical ranking list,
     * and passes the saved state to mapView.onCreate so the map exists before initData calls
     * getMap.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        viewHelper.setOnClickListener(R.id.startTv, this);
        viewHelper.setOnClickListener(R.id.last2Iv, this);
        viewHelper.setOnClickListener(R.id.resumeTv, this);
        viewHelper.setOnClickListener(R.id.endTv, this);

        viewHelper.setOnClickListener(R.id.speedAdd, this);
        viewHelper.setOnClickListener(R.id.speedDel, this);
        viewHelper.setOnClickListener(R.id.inclineAdd, this);
        viewHelper.setOnClickListener(R.id.inclineDel, this);

        rankCountView = (TextView) viewHelper.getView(R.id.tv_end_number);
        endRecycler = (RecyclerView) viewHelper.getView(R.id.recycle_end);

        viewHelper.setOnClickListener(R.id.cutIv, this);
        modelGroup = (RadioGroup) viewHelper.getView(R.id.modelView);
        // Each choice applies a map type and a text-label setting, then hides the picker. Common
        // is the normal map with labels, satellite hides labels, and mixture is satellite with
        // labels. The current type is checked first, so setMapType runs only when the type
        // changes.
        modelGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.commonTv) {
                if (aMap.getMapType() != 1) {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    aMap.showMapText(true);
                }
                modelGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.satelliteTv) {
                if (aMap.getMapType() != 2) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    aMap.showMapText(false);
                } else {
                    aMap.showMapText(false);
                }
                modelGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.mixtureTv) {
                if (aMap.getMapType() != 2) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    aMap.showMapText(true);
                } else {
                    aMap.showMapText(true);
                }
                modelGroup.setVisibility(View.GONE);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        endRecycler.setLayoutManager(mLayoutManager);
        endRecycler.setFocusableInTouchMode(false);
        rankAdapter = new RunRoomEndAdapter(activity);
        endRecycler.setAdapter(rankAdapter);

        mapView = (TextureMapView) viewHelper.getView(R.id.map);
        mapView.onCreate(savedInstanceState);
    }

    /**
     * Dispatches by view id. Every button except cutIv, last2Iv and resumeTv goes through the
     * navigator or ends the session.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.startTv) {
            // Start resets runState to 0, so the device must report a stop and then motion before
            // a later stop can end the run.
            runState = 0;
            running = true;
            listener.setRunning(true);
            running = true;
            viewHelper.setEnabled(R.id.startTv, true);
            viewHelper.setVisible(R.id.startLayout, false);
            viewHelper.setVisible(R.id.endView, false);
            viewHelper.setVisible(R.id.runingLayout, true);
            // The running panel shows the room target in kilometres.
            viewHelper.setText(R.id.mapRuningDistanceTv, sumDistance+"");
            aMap.setTouchPoiEnable(false);
            activity.setRowing(true);
            // Disabled after the tap so a second tap cannot start the session again.
            viewHelper.setEnabled(R.id.startTv, false);

        } else if (R.id.last2Iv == viewId || R.id.resumeTv == viewId) {
            // Leaving the room destroys the avatar, releases the host's connection, forgets the
            // other players and stops the timer, then switches to RunRoomMapFragment.
            if (movingMarker != null) {
                movingMarker.destroy();
            }
            activity.releaseConnection();
            otherUsers.clear();
            cancelTimer();
            Log.e("Debug-E", "离开室内跑");
            if (listener != null) {
                listener.switchFragment(TAG, RunRoomMapFragment.TAG, null);
            }

        } else if (R.id.endTv == viewId) {
            // Same ending as a device stop, followed by telling the navigator the session is no
            // longer running.
            if (movingMarker != null) {
                movingMarker.stopMove();
            }
            finishRun();
            listener.setRunning(false);

        } else if (R.id.speedAdd == viewId) {
            // The Add buttons pass true and the Del buttons pass false; the navigator applies the
            // change.
            listener.changeSpeed(true);
        } else if (R.id.speedDel == viewId) {
            listener.changeSpeed(false);
        } else if (R.id.inclineAdd == viewId) {
            listener.changeIncline(true);
        } else if (R.id.inclineDel == viewId) {
            listener.changeIncline(false);
        } else if (R.id.cutIv == viewId) {
            // Toggles the map-mode picker.
            if (modelGroup.getVisibility() == View.VISIBLE) {
                modelGroup.setVisibility(View.GONE);
            } else {
                modelGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the timer first, then forgets other players, destroys the avatar and destroys the map
     * view last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        otherUsers.clear();
        if (movingMarker != null) {
            movingMarker.destroy();
        }
        mapView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * resumed opens the gate in updateStatus. No code in this class clears it, so after the first
     * resume every snapshot is accepted.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Created on the thread that builds the fragment; it runs the delayed type-6 send in
     * handleMessage.
     */
    private Handler handler = new Handler();
    /**
     * Set on any touch of the map. This class only writes it; it is package-visible.
     */
    boolean mapTouched;
    private boolean resumed = false;

    /**
     * Does its setup once, guarded by aMap == null. It configures the map, reads the GameRoom,
     * applies the labels for the mode, loads and draws the route, places the local avatar at rest,
     * schedules the repeating task and fetches the ranking. Each call also refreshes the user's
     * head image and name.
     */
    @Override
    protected void initData() {
        viewHelper.setVisible(R.id.startLayout, true);
        ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), (ImageView) viewHelper.getView(R.id.headIcon));
        viewHelper.setText(R.id.nameTv, LoginManager.getInstance().getPref("username"));

        if (aMap == null) {
            //初始化地图
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.showBuildings(false);
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            // Only onDown and onUp do anything; the other gestures are ignored.
            aMap.setAMapGestureListener(new AMapGestureListener() {
                @Override
                public void onDoubleTap(float x, float y) {
                }

                @Override
                public void onSingleTap(float x, float y) {
                }

                @Override
                public void onFling(float vX, float vY) {
                }

                @Override
                public void onScroll(float x, float y) {
                }

                @Override
                public void onLongPress(float x, float y) {
                }

                @Override
                public void onDown(float x, float y) {
                    mapTouched = true;
                }

                @Override
                public void onUp(float x, float y) {
                    // Zoom is read when the finger lifts, after any pinch has changed it.
                    zoomLevel = aMap.getCameraPosition().zoom;
                    mapTouched = true;
                }

                @Override
                public void onMapStable() {
                }
            });

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);  //只定位一次。
            // Zero stroke width and fully transparent colours hide the accuracy circle, leaving
            // only the location icon.
            myLocationStyle.strokeWidth(0f);
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            aMap.setMyLocationEnabled(true);
            aMap.showIndoorMap(true);
            aMap.setTrafficEnabled(true);

            // Requires arguments holding a Serializable GameRoom under MAP_DATA; without them the
            // next lines fail.
            gameRoom = (GameRoom) getArguments().getSerializable("MAP_DATA");
            // Only running mode shows the speed and incline buttons. Bike and rowing hide them,
            // and rowing relabels the incline slot to show distance in km.
            if (runMode == 1) {
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_run_start);
                viewHelper.setVisible(R.id.speedDel, true);
                viewHelper.setVisible(R.id.speedAdd, true);
                viewHelper.setVisible(R.id.inclineDel, true);
                viewHelper.setVisible(R.id.inclineAdd, true);
                viewHelper.setText(R.id.typeTv, "场景体验—" + gameRoom.getName() + "  " + gameRoom.getCity());
                viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_speed_annulus_min);
                viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_incline_annulus_min);
                viewHelper.setText(R.id.inclineNameTv, "坡度");
                viewHelper.setText(R.id.speedNameTv, "速度");
            } else if (runMode == 2) {
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_bike_run_start);
                viewHelper.setVisible(R.id.speedDel, false);
                viewHelper.setVisible(R.id.speedAdd, false);
                viewHelper.setVisible(R.id.inclineDel, false);
                viewHelper.setVisible(R.id.inclineAdd, false);
                viewHelper.setText(R.id.typeTv, "场景体验—" + gameRoom.getName() + "  " + gameRoom.getCity());
                viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_bike_speed_annulus);
                viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_bike_incline_annulus);
                viewHelper.setText(R.id.inclineNameTv, "阻力(%)");
                viewHelper.setText(R.id.speedNameTv, "速度(km/h)");
            } else {
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_row_start);
                viewHelper.setVisible(R.id.speedDel, false);
                viewHelper.setVisible(R.id.speedAdd, false);
                viewHelper.setVisible(R.id.inclineDel, false);
                viewHelper.setVisible(R.id.inclineAdd, false);
                viewHelper.setText(R.id.typeTv, "场景体验—" + gameRoom.getName() + "  " + gameRoom.getCity());
                viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_bike_speed_annulus);
                viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_bike_incline_annulus);
                viewHelper.setText(R.id.inclineNameTv, "距离(km)");
                viewHelper.setText(R.id.speedNameTv, "速度(km/h)");
            }

            ((TextView) viewHelper.getView(R.id.oneTitleTv)).setText(gameRoom.getName() + "  " + gameRoom.getCity());
            viewHelper.setText(R.id.oneTitle1Tv, gameRoom.getName() + "  " + gameRoom.getCity());

            // Room id 1 to 8 picks a table of [latitude, longitude] rows. Running uses
            // PresetRoutes, bike uses RouteRepository and rowing uses RouteSettings. Any other id
            // leaves the list empty, and routePoints.get(0) below then throws
            // IndexOutOfBoundsException.
            ArrayList<LatLng> latLngs;
            if (runMode == 1) {
                int id = gameRoom.getId();
                latLngs = new ArrayList<>();
                if (id == 1) {
                    for (int i = 0; i < PresetRoutes.route1.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route1[i][0], PresetRoutes.route1[i][1]));
                    }
                } else if(id == 2){
                    for (int i = 0; i < PresetRoutes.route2.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route2[i][0], PresetRoutes.route2[i][1]));
                    }
                } else if (id == 3) {
                    for (int i = 0; i < PresetRoutes.route3.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route3[i][0], PresetRoutes.route3[i][1]));
                    }
                } else if (id == 4) {
                    for (int i = 0; i < PresetRoutes.route4.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route4[i][0], PresetRoutes.route4[i][1]));
                    }
                } else if (id == 5) {
                    for (int i = 0; i < PresetRoutes.route5.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route5[i][0], PresetRoutes.route5[i][1]));
                    }
                } else if (id == 6) {
                    for (int i = 0; i < PresetRoutes.route6.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route6[i][0], PresetRoutes.route6[i][1]));
                    }
                } else if (id == 7) {
                    for (int i = 0; i < PresetRoutes.route7.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route7[i][0], PresetRoutes.route7[i][1]));
                    }
                } else if (id == 8) {
                    for (int i = 0; i < PresetRoutes.route8.length; i++) {
                        latLngs.add(new LatLng(PresetRoutes.route8[i][0], PresetRoutes.route8[i][1]));
                    }
                }

            } else if (runMode == 2){
                int id = gameRoom.getId();
                latLngs = new ArrayList<>();
                if (id == 1) {
                    double[][] e = RouteRepository.getInstance().getRoute1();
                    for (int i = 0; i < e.length; i++) {
                        latLngs.add(new LatLng(e[i][0], e[i][1]));
                    }
                } else if(id == 2){
                    double[][] f = RouteRepository.getInstance().getRoute2();
                    for (int i = 0; i < f.length; i++) {
                        latLngs.add(new LatLng(f[i][0], f[i][1]));
                    }
                } else if (id == 3) {
                    double[][] g = RouteRepository.getInstance().getRoute3();
                    for (int i = 0; i < g.length; i++) {
                        latLngs.add(new LatLng(g[i][0], g[i][1]));
                    }
                } else if (id == 4) {
                    double[][] h = RouteRepository.getInstance().getRoute4();
                    for (int i = 0; i < h.length; i++) {
                        latLngs.add(new LatLng(h[i][0], h[i][1]));
                    }
                } else if (id == 5) {
                    double[][] a = RouteRepository.getInstance().getRoute5();
                    for (int i = 0; i < a.length; i++) {
                        latLngs.add(new LatLng(a[i][0], a[i][1]));
                    }
                } else if (id == 6) {
                    double[][] b = RouteRepository.getInstance().getRoute6();
                    for (int i = 0; i < b.length; i++) {
                        latLngs.add(new LatLng(b[i][0], b[i][1]));
                    }
                } else if (id == 7) {
                    double[][] c = RouteRepository.getInstance().getRoute7();
                    for (int i = 0; i < c.length; i++) {
                        latLngs.add(new LatLng(c[i][0], c[i][1]));
                    }
                } else if (id == 8) {
                    double[][] d = RouteRepository.getInstance().getRoute8();
                    for (int i = 0; i < d.length; i++) {
                        latLngs.add(new LatLng(d[i][0], d[i][1]));
                    }
                }


            } else {
                int id = gameRoom.getId();
                latLngs = new ArrayList<>();
                if (id == 1) {
                    double[][] point = RouteSettings.getInstance().getRoute1();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                } else if(id == 2){
                    double[][] point = RouteSettings.getInstance().getRoute2();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                } else if (id == 3) {
                    double[][] point = RouteSettings.getInstance().getRoute3();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                } else if (id == 4) {
                    double[][] point = RouteSettings.getInstance().getRoute4();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                } else if (id == 5) {
                    double[][] point = RouteSettings.getInstance().getRoute5();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                } else if (id == 6) {
                    double[][] point = RouteSettings.getInstance().getRoute6();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                } else if (id == 7) {
                    double[][] point = RouteSettings.getInstance().getRoute7();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                } else if (id == 8) {
                    double[][] point = RouteSettings.getInstance().getRoute8();
                    for (int i = 0; i < point.length; i++) {
                        latLngs.add(new LatLng(point[i][0], point[i][1]));
                    }
                }
            }
            sumDistance = gameRoom.getDistance();
            Log.e("Debug-E", "地图id："+gameRoom.getId()+"    sumDistance:"+sumDistance);
            sumDistance = gameRoom.getDistance();
            //绘制
            aMap.clear();
            // Route line, 10 px wide and opaque blue.
            aMap.addPolyline(new PolylineOptions()
                    .addAll(latLngs)
                    .width(10)
                    .color(Color.argb(255, 45, 155, 255)));
            routePoints.clear();
            routePoints.addAll(latLngs);
            // The first point becomes startLat and startLng, where addGameUser first places each
            // new player's marker.
            if (routePoints.get(0) != null) {
                startLat = routePoints.get(0).latitude;
                startLng = routePoints.get(0).longitude;
            }
            goalReached = false;
            // 定义一个合适的缩放级别
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < routePoints.size(); i++) {
                builder.include(routePoints.get(i));
            }
            LatLngBounds bounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            movingMarker = new MovingMarker(aMap);
            movingMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_run_map_runing_d));
            LatLng srcLatLng = routePoints.get(0);
            // The first element of the result is used as an index. The point at that index is
            // replaced by the start point, and the avatar follows routePoints from there to the
            // end. An index of 0 gives the whole route.
            Pair p = NearestPointFinder.findNearestPoint(routePoints, srcLatLng);
            routePoints.set((Integer) p.first, srcLatLng);
            List<LatLng> rP = routePoints.subList((Integer) p.first, routePoints.size());
            movingMarker.setPoints(rP);
            // Calling updateSpeed(0) right after startMove keeps the avatar at the start until
            // updateStatus supplies a non-zero speed.
            movingMarker.setSpeed(currentSpeed);
            // The adapter must be set before showInfoWindow so the avatar gets the custom bubble
            // rather than a default one.
            aMap.setInfoWindowAdapter(infoWindowAdapter);
            movingMarker.setMoveListener(new RoomMapMoreCameraListener(this));
            movingMarker.getMarker().showInfoWindow();
            movingMarker.startMove();
            movingMarker.updateSpeed(0);

            // The task first runs after 5 s and then every 5 s; the timer is reused only if it was
            // not cancelled.
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new RoomMapMoreTimerTask(this), 5000, 5000);
            // Fetches the room ranking, which fills the list and adds replay markers for players
            // who already finished.
            ApiClient.getInstance().getRoomStatistics("roomStatis", gameRoom.getGameroom_id() + "", response -> {
                ApiClient.getInstance().handleResult(response, resultCode -> {
                    if (resultCode == ResultCode.SUCCESS) {
                        ArrayList mList = MapUtils.getList(response.getResultMap(),"roomStatis");
                        if (mList != null) {
                            rankCountView.setText("排行榜  " + mList.size() + "人");
                            // Sorting happens before both the list and the marker choice, so index
                            // positions below refer to the sorted order.
                            Collections.sort(mList, new EndTimeComparator(this));
                            rankAdapter.setData(mList);
                            Log.e("mList.size()",mList.size()+"");
                            // With one entry its marker is added, with 2 to 7 entries every entry
                            // gets one, and with 8 or more seven are picked: the first two, three
                            // around the middle and the last two. For 10 entries the indices are
                            // 0, 1, 6, 5, 4, 8 and 9. endTime must parse as an integer or parseInt
                            // throws.
                            if (mList.size() > 0) {
                                if (mList.size() == 1) {
                                    HashMap gameUser = (HashMap) mList.get(0);
                                    addRankMarker(MapUtils.getString(gameUser, "icon_url"), Integer.parseInt(MapUtils.getString(gameUser, "endTime")));
                                } else if(mList.size() < 8){
                                    for (HashMap gameUser : (ArrayList<HashMap>) mList) {
                                        addRankMarker(MapUtils.getString(gameUser, "icon_url"), Integer.parseInt(MapUtils.getString(gameUser, "endTime")));
                                    }
                                } else {
                                    addRankMarker(MapUtils.getString((Map) mList.get(0), "icon_url"), Integer.parseInt(MapUtils.getString((Map) mList.get(0), "endTime")));
                                    addRankMarker(MapUtils.getString((Map) mList.get(1), "icon_url"), Integer.parseInt(MapUtils.getString((Map) mList.get(1), "endTime")));
                                    addRankMarker(MapUtils.getString((Map) mList.get(mList.size()/2+1), "icon_url"), Integer.parseInt(MapUtils.getString((Map) mList.get(mList.size()/2+1), "endTime")));
                                    addRankMarker(MapUtils.getString((Map) mList.get(mList.size()/2), "icon_url"), Integer.parseInt(MapUtils.getString((Map) mList.get(mList.size()/2), "endTime")));
                                    addRankMarker(MapUtils.getString((Map) mList.get(mList.size()/2-1), "icon_url"), Integer.parseInt(MapUtils.getString((Map) mList.get(mList.size()/2-1), "endTime")));
                                    addRankMarker(MapUtils.getString((Map) mList.get(mList.size()-2), "icon_url"), Integer.parseInt(MapUtils.getString((Map) mList.get(mList.size()-2), "endTime")));
                                    addRankMarker(MapUtils.getString((Map) mList.get(mList.size()-1), "icon_url"), Integer.parseInt(MapUtils.getString((Map) mList.get(mList.size()-1), "endTime")));
                                }
                            }
                        }
                    } else {
                        // A failed fetch only shows a toast, and the map keeps just the local
                        // avatar.
                        ToastUtils.show(resultCode);
                    }
                });
            });

            // After setup the start panel is shown with the other panels hidden, map POI taps are
            // off and rowing mode is off.
            viewHelper.setVisible(R.id.startLayout, true);
            viewHelper.setVisible(R.id.endView, false);
            viewHelper.setVisible(R.id.runingLayout, false);
            aMap.setTouchPoiEnable(false);
            activity.setRowing(false);
        }
    }

    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        // 监听amap地图的属性值,显示自定义信息窗口
        @Override
        public View getInfoWindow(Marker arg0) {
            // Built lazily on the first request and cached in fields, so updateStatus can change
            // the distance text. Both callbacks build into the same fields, and whichever runs
            // first, the other returns that same view.
            if (infoWindowLayout == null) {
                infoWindowLayout = new LinearLayout(activity);
                infoWindowLayout.setOrientation(LinearLayout.HORIZONTAL);
                infoWindowLayout.setBackground(getResources().getDrawable(
                        R.drawable.shape_dialog_bg));
                infoWindowLayout.setGravity(Gravity.CENTER_VERTICAL);
                infoWindowIcon = new CircleImageView(activity);
                infoWindowDistance = new TextView(activity);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                        CommonUtils.dpToPxStatic(20), CommonUtils.dpToPxStatic(20));
                iconParams.setMargins(
                        CommonUtils.dpToPxStatic(0),
                        CommonUtils.dpToPxStatic(0),
                        CommonUtils.dpToPxStatic(2),
                        CommonUtils.dpToPxStatic(0));
                infoWindowIcon.setLayoutParams(iconParams);
                // The bubble shows the logged-in user's own avatar.
                ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), infoWindowIcon);
                LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                dParams.setMargins(
                        CommonUtils.dpToPxStatic(5),
                        CommonUtils.dpToPxStatic(2),
                        CommonUtils.dpToPxStatic(5),
                        CommonUtils.dpToPxStatic(2));
                infoWindowDistance.setLayoutParams(dParams);
                infoWindowDistance.setTextColor(Color.parseColor("#45455E"));
                infoWindowDistance.setTextSize(12);
                // Shows "0.00km" until updateStatus writes the first distance.
                infoWindowDistance.setText("0.00km");
                infoWindowLayout.addView(infoWindowIcon);
                infoWindowLayout.addView(infoWindowDistance);
            }
            return infoWindowLayout;
        }

        // 监听amap地图的属性值,显示自定义信息窗口上的内容
        @Override
        public View getInfoContents(Marker arg0) {
            // Same construction as getInfoWindow. If getInfoWindow already built the layout, this
            // returns it unchanged.
            if (infoWindowLayout == null) {
                infoWindowLayout = new LinearLayout(activity);
                infoWindowLayout.setOrientation(LinearLayout.HORIZONTAL);
                infoWindowLayout.setBackground(getResources().getDrawable(
                        R.drawable.shape_dialog_bg));
                infoWindowLayout.setGravity(Gravity.CENTER_VERTICAL);
                infoWindowIcon = new CircleImageView(activity);
                infoWindowDistance = new TextView(activity);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                        CommonUtils.dpToPxStatic(20), CommonUtils.dpToPxStatic(20));
                iconParams.setMargins(
                        CommonUtils.dpToPxStatic(0),
                        CommonUtils.dpToPxStatic(0),
                        CommonUtils.dpToPxStatic(2),
                        CommonUtils.dpToPxStatic(0));
                infoWindowIcon.setLayoutParams(iconParams);
                ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), infoWindowIcon);
                LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                dParams.setMargins(
                        CommonUtils.dpToPxStatic(5),
                        CommonUtils.dpToPxStatic(2),
                        CommonUtils.dpToPxStatic(5),
                        CommonUtils.dpToPxStatic(2));
                infoWindowDistance.setLayoutParams(dParams);
                infoWindowDistance.setTextColor(Color.parseColor("#45455E"));
                infoWindowDistance.setTextSize(12);
                infoWindowDistance.setText("0.00km");
                infoWindowLayout.addView(infoWindowIcon);
                infoWindowLayout.addView(infoWindowDistance);
            }
            return infoWindowLayout;
        }
    };

    /**
     * Sends a type-5 message with x as latitude, y as longitude and v as currentSpeed, all as
     * quoted strings, while z and nextIndex are fixed at "111". It matches the code-5 branch of
     * handleMessage, which reads getX as latitude and getY as longitude. It does nothing while
     * there is no avatar.
     */
    public void sendPosition() {
        if (movingMarker != null) {
            String msg = "{\"type\": 5,\"x\": \"" + movingMarker.getPosition().latitude + "\",\"y\": \"" + movingMarker.getPosition().longitude + "\",\"z\": \"111\",\"v\": \"" + currentSpeed + "\",\"nextIndex\": \"111\"}";
            activity.sendMessage(msg);
        }
    }

    /**
     * Ignored until onResume has run. Each snapshot is stored first and then advances runState.
     * For example, isStop true, then false, then true moves the state 0→1, then 1→2, and the third
     * snapshot ends the run if the running panel is visible and totalTime is above 0. While
     * running, it updates the speed, pace, distance, time, calories and incline displays and
     * checks the distance goal.
     */
    public void updateStatus(HashMap<String, Object> data) {
        if (resumed) {
            statusData = data;
            stopped = (boolean) data.get("isStop");
            // The two steps need opposite isStop values, so one snapshot advances runState by at
            // most one step.
            if (stopped && runState == 0) {
                runState = 1;
            }
            if (runState == 1 && !stopped) {
                runState = 2;
            }
            // While stopped in state 2, the snapshot ends here whether or not finishRun ran, so
            // the displays keep their last values.
            if (stopped && running && runState == 2) {
                if (viewHelper.getView(R.id.runingLayout).getVisibility() == View.VISIBLE && NumberUtils.toInt(MapUtils.getString(data, "totalTime")) > 0) {
                    if (movingMarker != null) {
                        movingMarker.stopMove();
                    }
                    finishRun(); //设备停止
                }
                return;
            }

            // Before start or after finishRun, only statusData and runState change.
            if (!running) {
                return;
            }

            // The raw speed is divided by 10, so 125 becomes 12.5 km/h. The compared value and the
            // stored value both go through formatFloat and then toFloat, so an unchanged reading
            // compares equal and does not reset the marker's speed.
            float channelSpeed = NumberUtils.toFloat(NumberUtils.formatFloat(Float.valueOf(NumberUtils.toFloat(MapUtils.getString(data, "speed")) / 10.0f)));
            if (channelSpeed != currentSpeed) {
                if(movingMarker != null) {
                    currentSpeed = NumberUtils.toFloat(NumberUtils.formatFloat(Float.valueOf(NumberUtils.toFloat(MapUtils.getString(data, "speed")) / 10.0f)));
                    movingMarker.updateSpeed(currentSpeed);
                }
            }

            if (!TextUtils.isEmpty(MapUtils.getString(data, "speed")) && NumberUtils.toFloat(MapUtils.getString(data, "speed")) > 0) {
                // Pace in seconds per kilometre is 3600 / km/h. For example, 120 becomes 12 km/h,
                // giving 300 s. An empty or zero speed shows 00'00'' instead of dividing by zero.
                int peisu = (int) (3600.0f / (NumberUtils.toFloat(MapUtils.getString(data, "speed")) / 10.0f));
                viewHelper.setText(R.id.minkmTv, CommonUtils.formatDurationQuoted(peisu));
            } else {
                viewHelper.setText(R.id.minkmTv, "00'00''");
            }
            if (!TextUtils.isEmpty(MapUtils.getString(data, "distance"))) {
                viewHelper.setText(R.id.distanceTv, NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(data, "distance")) / 1000.0f) + "");
            }
            if (!TextUtils.isEmpty(MapUtils.getString(data, "totalTime"))) {
                viewHelper.setText(R.id.timeTv, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(data, "totalTime"))));
            }
            if (!TextUtils.isEmpty(MapUtils.getString(data, "kcal"))) {
                viewHelper.setText(R.id.calorieTv, MapUtils.getString(data, "kcal"));
            }

            if (!TextUtils.isEmpty(MapUtils.getString(data, "speed"))) {
                viewHelper.setText(R.id.speedTv, NumberUtils.formatFloat(NumberUtils.toFloat(MapUtils.getString(data, "speed")) / 10.0f) + "");
            }
            // Rowing mode fills the incline slot with distance in km, matching the label set in
            // initData.
            if (runMode == 3) {
                if (!TextUtils.isEmpty(MapUtils.getString(data, "distance"))) {
                    viewHelper.setText(R.id.inclineTv, NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(data, "distance")) / 1000.0f) + "");
                }
            } else {
                if (!TextUtils.isEmpty(MapUtils.getString(data, "incline"))) {
                    // Dividing by 1.0f keeps the value a float, so a reading of 3 is shown as 3.0.
                    viewHelper.setText(R.id.inclineTv, NumberUtils.toFloat(MapUtils.getString(data, "incline")) / 1.0f + "");
                }
            }
            // Updates the cached bubble above the avatar once it has been built.
            if (infoWindowLayout != null && infoWindowDistance != null) {
                infoWindowDistance.setText(NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(data, "distance")) / 1000.0f) + "km");
            }
            // Compares device metres with the kilometre target times 1000. goalReached is set
            // before finishRun so that finishRun uploads the result. The session is ended only
            // while running.
            if (NumberUtils.toFloat(MapUtils.getString(data, "distance")) >= sumDistance * 1000.0f) {
                goalReached = true;
                if (running) {
                    activity.setRowing(false);
                    movingMarker.stopMove();
                    finishRun(); //达成距离目标
                    listener.setRunning(false);
                }
            }
        }
    }

    /**
     * Codes 0, 10 and 7 are handled without parsing: 0 is logged, 10 is ignored, and 7 triggers a
     * delayed request. Every other code is parsed as a RoomMessage. The method is synchronized, so
     * concurrent callers are processed one at a time on this fragment.
     */
    public synchronized void handleMessage(int code, final String message) {
        Log.e("onMessageResponse：", "-------------------RunRoomMapMoreFragment-------------------\n");
        if (code == 0) {
            Log.e("心跳回复：", "----***----");
        } else if (code == 10) {

        } else if (code == 7) {
            // After a 500 ms delay it sends type 6. Incoming code 6 is handled below by adding
            // every listed user.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Guards the delayed send, which runs after this method has returned.
                    if(activity == null) {
                        return;
                    }
                    activity.sendMessage("{\"type\":6}");
                }
            }, 500);
        } else {
            Gson gson = new Gson();
            // For a non-primitive class, Primitives.wrap returns the class unchanged, so this is a
            // typed cast of Gson's result.
            RoomMessage roomMessage = Primitives.wrap(RoomMessage.class).cast(gson.fromJson(message, (Type) RoomMessage.class));
            // Messages without a gameUser are dropped here, including code 6 even though its list
            // comes from getGameUsers.
            if (roomMessage.getGameUser() == null) {
                return;
            }
            String user_id = roomMessage.getGameUser().getUser_id();
            // Codes 1 and 6 add users, 4 and -2 remove them, and 5 moves them. Codes 2 and 3 are
            // parsed but change nothing.
            if (code == 1) {
                addGameUser(roomMessage.getGameUser());
            } else if (code == 2) {
            } else if (code == 3) {
            } else if (code == 4) {
                removeGameUser(roomMessage.getGameUser());
            } else if (code == 5) {//更新位置
                updateUserPosition(roomMessage);
            } else if (code == 6) {//接收所有玩家
                ArrayList<RoomMessage.GameUser> arr = roomMessage.getGameUsers();
                if (arr != null) {
                    for (RoomMessage.GameUser gameUser : arr) {
                        addGameUser(gameUser);
                    }
                }
            } else if (code == -2) {
                removeGameUser(roomMessage.getGameUser());
            }
        }
    }

    /**
     * Other players in the room, at most one per user_id and never the logged-in user. Each marker
     * is attached once its avatar loads.
     */
    private ArrayList<RoomUser> otherUsers = new ArrayList<>();

    /**
     * Skips the logged-in user and any user_id already listed. A new user is added to the list at
     * once, while the marker appears at the route start only after Glide loads the avatar. Until
     * then, getMarker on that user returns null.
     */
    public void addGameUser(RoomMessage.GameUser gameUser) {
        if (LoginManager.getInstance().getPref("user_id").equals(gameUser.getUser_id())) {
            return;
        }
        boolean add = true;
        for (RoomUser otherUser : otherUsers) {
            if (otherUser.getUser_id().equals(gameUser.getUser_id())) {
                add = false;
            }
        }
        if (add) {
            RoomUser usr = new RoomUser();
            usr.setIcon_url(gameUser.getIcon_url());
            usr.setUsername(gameUser.getUsername());
            usr.setUser_id(gameUser.getUser_id());
            addUserMarker(usr, startLat, startLng);
            otherUsers.add(usr);
        } else {
            return;
        }
    }

    /**
     * Finds the sender by user_id. If that user has no marker yet, one is created at the reported
     * position; otherwise the existing marker is moved. A position from a user not yet in
     * otherUsers is ignored.
     */
    public void updateUserPosition(RoomMessage roomMessage) {
        for (RoomUser roomUser : otherUsers) {
            if (roomUser.getUser_id().equals(roomMessage.getGameUser().getUser_id())) {
                RoomMessage.Position position = roomMessage.getMsg();
                if (roomUser.getMarker() == null) {
                    addUserMarker(roomUser, position.getX(), position.getY());
                } else {
                    roomUser.getMarker().setPosition(new LatLng(position.getX(), position.getY()));
                }
                break;
            }
        }
    }

    /**
     * Loads the avatar with Glide, rounds it and scales it to 20 dp, then adds the marker at the
     * given point from the load callback. roomUser gets the marker only when that callback runs.
     */
    public void addUserMarker(RoomUser roomUser, double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        Glide.with(activity).load(roomUser.getIcon_url()).asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object o, GlideAnimation animation) {
                        Bitmap b = (Bitmap) o;
                        MarkerOptions ooMarker = new MarkerOptions().icon(
                                BitmapDescriptorFactory.fromBitmap(
                                        CommonUtils.scaleBitmap(
                                        CommonUtils.toRoundBitmap(b),
                                        CommonUtils.dpToPxStatic(20),
                                        CommonUtils.dpToPxStatic(20))));
                        ooMarker = ooMarker.position(point);
                        Marker marker = aMap.addMarker(ooMarker);
                        roomUser.setMarker(marker);
                    }
                });
    }
    /**
     * Replays a ranked player's finish as a marker moving along the route. Entries whose icon_url
     * matches the logged-in user's are skipped, and each call fits the camera to the route again.
     * The marker starts with the default running icon, and the Glide callback later hands it an
     * avatar marker through setMarker. It follows the same subList as the local avatar.
     */
    public void addRankMarker(String iconUrl, int time) {
        if (LoginManager.getInstance().getPref("icon_url").equals(iconUrl)) {
            return;
        }
        // 定义一个合适的缩放级别
        LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < routePoints.size(); i++) {
                builder.include(routePoints.get(i));
            }
            LatLngBounds bounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        MovingMarker rankMovingMarker = new MovingMarker(aMap);
        rankMovingMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_run_map_runing_d));
        LatLng srcLatLng = new LatLng(routePoints.get(0).latitude,routePoints.get(0).longitude);
        Glide.with(activity).load(iconUrl).asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object o, GlideAnimation animation) {
                        Bitmap b = (Bitmap) o;
                        MarkerOptions ooMarker = new MarkerOptions().icon(
                                BitmapDescriptorFactory.fromBitmap(
                                        CommonUtils.toRoundBitmap(
                                                CommonUtils.scaleBitmap(b,
                                                CommonUtils.dpToPxStatic(20),
                                                CommonUtils.dpToPxStatic(20)))));
                        ooMarker = ooMarker.position(srcLatLng);
                        Marker marker = aMap.addMarker(ooMarker);
                        rankMovingMarker.setMarker(marker);
                    }
                });
        LatLng srcLatLngs = routePoints.get(0);
        Pair p = NearestPointFinder.findNearestPoint(routePoints, srcLatLngs);
        routePoints.set((Integer) p.first, srcLatLngs);
        List<LatLng> rP = routePoints.subList((Integer) p.first, routePoints.size());
        rankMovingMarker.setPoints(rP);
        // 由排行用时换算回放速度，限制在 1~20 之间
        float avgTime = 20;
        if (time == 0) {
            avgTime = 10;
        } else {
            float speed = (float) rankMovingMarker.getTotalDistance() / time * 3.6f;
            if (speed < 1) {
                avgTime = 1;
            } else if (!(speed > 20)) {
                avgTime = speed;
            }
        }
        Log.e("addTestMarker",time+"|"+avgTime);
        rankMovingMarker.setSpeed(avgTime);
        rankMovingMarker.startMove();

    }

    /**
     * Must be called before the start, end, speed or incline buttons are used and before a goal
     * can be reached.
     */
    public void setListener(FragmentNavigator listener) {
        this.listener = listener;
    }

    /**
     * Skips the logged-in user. For a listed user_id it removes the marker if one was created,
     * then drops the user from the list. Unknown ids change nothing.
     */
    public void removeGameUser(RoomMessage.GameUser gameUser) {
        if (LoginManager.getInstance().getPref("user_id").equals(gameUser.getUser_id())) {
            return;
        }
        RoomUser removeUser = null;
        for (RoomUser otherUser : otherUsers) {
            if (otherUser.getUser_id().equals(gameUser.getUser_id())) {
                removeUser = otherUser;
                break;
            }
        }
        if (removeUser != null) {
            if (removeUser.getMarker() != null) {
                removeUser.getMarker().remove();
            }
            otherUsers.remove(removeUser);
        }
    }

}
