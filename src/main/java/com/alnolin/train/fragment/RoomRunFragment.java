/*
 * A map screen for a simulated route workout on a treadmill, exercise bike or rowing machine,
 * built on the AMap SDK. The user sets a start point and then an end point, either by tapping map
 * POIs or through a keyword search whose results appear in a popup; tapping the placed end marker
 * requests a walking route, whose points are flattened into routePoints and drawn. Pressing start
 * moves a MovingMarker along those points at the device speed. updateRunData takes the device
 * readings, moves runState through its steps, refreshes the stats and calls showRunSummary when
 * the run ends. resetToStart returns the screen to point selection, and the MapView lifecycle
 * follows the fragment's own callbacks.
 */
package com.alnolin.train.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import app.util.CommonUtils;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.fragment.MapFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBaseActivity;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.callback.FragmentNavigator;
import com.alnolin.train.equipment.MovingMarker;
import com.alnolin.train.equipment.NearestPointFinder;
import com.alnolin.train.equipment.PoiMarkerDrawer;
import com.alnolin.train.equipment.WalkRouteDrawer;
import com.alnolin.train.tvdevice.PoiPopup;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for view clicks, route results, marker clicks and POI results.
 * Its selection flags, route points and run state are shared by all of these callbacks. runMode is
 * set in onAttach from the host activity's class, and initViews reads it to label the gauges.
 */
public class RoomRunFragment extends MapFragment implements View.OnClickListener, RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener{
    /**
     * Passed as this fragment's key when switchFragment navigates back to RunRoomFragment.
     */
    public static final String TAG = RoomRunFragment.class.getName();
    private RunBaseActivity runActivity;
    private RouteSearch routeSearch;
    private MapView mapView;
    private AMap aMap;
    private EditText startEditText, endEditText;
    /**
     * Decides which point a POI tap or a marker tap applies to. It starts true, and exactly one of
     * the two flags is set by every branch that changes them.
     */
    private boolean isSelectingStart = true;
    private boolean isSelectingEnd;
    private BitmapDescriptor startMarkerIcon;
    private BitmapDescriptor endMarkerIcon;
    private FragmentNavigator runCallback;
    /**
     * Both must be non-null before a tap on the end marker sends a route search; resetToStart sets
     * them back to null.
     */
    private LatLonPoint startPoint, endPoint;
    /**
     * Flattened points of the current walk route, in path order. They are refilled in
     * onWalkRouteSearched and emptied in resetToStart.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    private boolean isUserTouching;
    private MovingMarker routeAnimator;
    /**
     * The speed given to the moving marker: the device "speed" reading divided by 10 and rounded
     * to one decimal, so a reading of 85 becomes 8.5. showRunSummary sets it back to 0.
     */
    private float currentSpeed = 0;
    /**
     * Runs resetZoomTask after a map gesture ends, and drops it when a new touch begins.
     */
    private Handler handler = new Handler();
    private String startName, endPoiName;
    private PoiSearch poiSearch;
    /**
     * Record which edit box started the latest search, so onPoiSearched opens the popup under that
     * box and fills in the matching point.
     */
    private boolean searchingStart;
    private boolean searchingEnd;
    /**
     * The query sent most recently; onPoiSearched drops any result whose query does not equal this
     * one.
     */
    private PoiSearch.Query poiQuery;
    private int poiPageIndex = 0;
    /**
     * Set to the city of the start POI picked from the popup, so later keyword searches are scoped
     * to that city.
     */
    private String cityName = "";
    /**
     * The last successful route result and its first path, kept so showRunSummary can draw the
     * route again after the run.
     */
    private
    WalkRouteResult walkRouteResult;
    private
    WalkPath walkPath;
    TextView startDotTv,endDotTv;
    /**
     * Route length from the walk path, in metres. It is shown divided by 1000 as kilometres, and
     * the run finishes once the device distance reaches it.
     */
    private float totalDistance;
    /**
     * The latest device reading; showRunSummary builds the final pace, distance, time and calorie
     * figures from it.
     */
    private HashMap<String, Object> runData;
    private float targetZoom;
    /**
     * Becomes true in onResume; until then updateRunData ignores every reading.
     */
    private boolean resumed = false;
    /**
     * initMap sets it to 1 and the start button to 0. A paused reading moves 0 to 1, the next
     * unpaused reading moves 1 to 2, and showRunSummary sets it back to 0.
     */
    private int runState;//0已点开始，1等待设备启动，2设备运行中
    private boolean isStopped;//暂停
    private int runMode;//1普通单人模式，2健身自行车模式，3划船模式
    /**
     * True from the start button until showRunSummary. While it is false, updateRunData returns
     * before touching the speed or the stats.
     */
    private boolean runStarted;

    /**
     * Fills the header with the logged-in user's avatar and name and creates the route search with
     * this fragment as its listener. It then sets up the map once and centres the camera on the
     * last known location.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initMap() {
        ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), (ImageView) viewHelper.getView(R.id.headIcon));
        viewHelper.setText(R.id.nameTv, LoginManager.getInstance().getPref("username"));
        routeSearch = new RouteSearch(getActivity());
        routeSearch.setRouteSearchListener(this);

        // The null check lets the listeners, gesture handling and location style be installed only
        // the first time, even if initMap runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            Log.i("Debug-I","aMap   ");
            // A POI tap clears every overlay and then places a start or end marker, depending on
            // which point is being chosen.
            aMap.setOnPOIClickListener(poi -> {
                Log.i("Debug-I","onPOIClick");
                aMap.clear();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(poi.getCoordinate());
                // Choosing the start locks the start box and moves focus to the end box, so
                // keyboard input goes to the end search next.
                if (isSelectingStart){
                    View view = View.inflate(getActivity(),R.layout.layout_map_start_dot,null);
                    startDotTv = view.findViewById(R.id.startDotTv);
                    startPoint = new LatLonPoint(poi.getCoordinate().latitude, poi.getCoordinate().longitude);
                    startMarkerIcon = BitmapDescriptorFactory.fromView(view);
                    markerOptions.icon(startMarkerIcon).anchor(0.12f, 1f);
                    startName = poi.getName();
                    startEditText.setFocusable(false);
                    startEditText.setFocusableInTouchMode(false);
                    endEditText.setFocusable(true);
                    endEditText.setFocusableInTouchMode(true);
                    endEditText.requestFocus();
                }
                if (isSelectingEnd){
                    // An end point cannot be chosen before a start name exists: the flags switch
                    // back to start selection and the method returns with the map already cleared
                    // and no marker added.
                    if (TextUtils.isEmpty(startName)){
                        isSelectingStart = true;
                        isSelectingEnd = false;
                        return;
                    }

                    View view = View.inflate(getActivity(),R.layout.layout_map_end_dot,null);
                    endDotTv = view.findViewById(R.id.startDotTv);
                    endPoint = new LatLonPoint(poi.getCoordinate().latitude, poi.getCoordinate().longitude);
                    endMarkerIcon = BitmapDescriptorFactory.fromView(view);
                    markerOptions.icon(endMarkerIcon).anchor(0.12f, 1f);
                    endPoiName = poi.getName();
                    // Once the end is chosen, both boxes stop taking focus until resetToStart
                    // unlocks the start box.
                    startEditText.setFocusable(false);
                    startEditText.setFocusableInTouchMode(false);
                    endEditText.setFocusable(false);
                    endEditText.setFocusableInTouchMode(false);
                }
                // onMarkerClick later recognises this marker by comparing its icon with the
                // startMarkerIcon or endMarkerIcon just stored.
                aMap.addMarker(markerOptions);
            });
            aMap.setOnMarkerClickListener(this);
            Log.i("Debug-I","aMap   setOnPOIClickListener");
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.showBuildings(false);
            runState = 1;
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            aMap.setAMapGestureListener(new AMapGestureListener() {
                @Override
                public void onDoubleTap(float x, float y) {

                }

                @Override
                public void onSingleTap(float x, float y) {

                }

                @Override
                public void onFling(float velocityX, float velocityY) {

                }

                @Override
                public void onScroll(float distanceX, float distanceY) {

                }

                @Override
                public void onLongPress(float x, float y) {

                }

                // A new touch cancels any zoom reset still waiting from the last gesture.
                @Override
                public void onDown(float x, float y) {
                    isUserTouching = true;
                    if (resetZoomTask != null) {
                        handler.removeCallbacks(resetZoomTask);
                    }
                }

                // When the finger lifts, the current zoom is recorded and the reset is scheduled
                // 4000 ms later, so it only runs after four seconds with no new touch.
                @Override
                public void onUp(float x, float y) {
                    targetZoom = aMap.getCameraPosition().zoom;
                    isUserTouching = false;
                    handler.postDelayed(resetZoomTask, 4000);
                }

                @Override
                public void onMapStable() {

                }
            });

            aMap.showIndoorMap(false);
            aMap.setTrafficEnabled(true);
            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            // Zero stroke width and fully transparent colours keep the circle around the location
            // dot from being drawn.
            myLocationStyle.strokeWidth(0);
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
        }

        // The camera moves to the last known location at zoom 16 only when one is available;
        // otherwise the map keeps its default view.
        if (BaseContext.instance.location != null)
        {
            CameraPosition cameraPosition = new CameraPosition(new LatLng(BaseContext.instance.location.getLatitude(),
                    BaseContext.instance.location.getLongitude()), 16, 0, 0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Sets the gauge labels, backgrounds and start icon from runMode: 2 for the bike, 3 for the
     * rower, and anything else for the treadmill. Only the treadmill shows the speed and incline
     * plus and minus buttons. It then forwards the saved state to the MapView, finds both search
     * boxes and connects every button to onClick.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (runMode == 2) {
            //健身车的
            viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_bike_run_start);
            viewHelper.setVisible(R.id.speedDel, false);
            viewHelper.setVisible(R.id.speedAdd, false);
            viewHelper.setVisible(R.id.inclineDel, false);
            viewHelper.setVisible(R.id.inclineAdd, false);
            viewHelper.setText(R.id.typeTv, "场景体验—单人模式");
            viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_bike_speed_annulus);
            viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_bike_incline_annulus);
            viewHelper.setText(R.id.inclineNameTv, "阻力(%)");
            viewHelper.setText(R.id.speedNameTv, "速度(km/h)");
        }else if (runMode ==3){
            //划船的
            viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_bike_run_start);
            viewHelper.setVisible(R.id.speedDel, false);
            viewHelper.setVisible(R.id.speedAdd, false);
            viewHelper.setVisible(R.id.inclineDel, false);
            viewHelper.setVisible(R.id.inclineAdd, false);
            viewHelper.setText(R.id.typeTv, "场景体验—单人模式");
            viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_bike_speed_annulus);
            viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_bike_incline_annulus);
            viewHelper.setText(R.id.inclineNameTv, "桨频");
            viewHelper.setText(R.id.speedNameTv, "速度(km/h)");
        } else {
            //跑步机
            viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_run_start);
            viewHelper.setVisible(R.id.speedDel, true);
            viewHelper.setVisible(R.id.speedAdd, true);
            viewHelper.setVisible(R.id.inclineDel, true);
            viewHelper.setVisible(R.id.inclineAdd, true);
            viewHelper.setText(R.id.typeTv, "场景体验—单人模式");
            viewHelper.setBackgroundResource(R.id.speedView, R.drawable.shape_speed_annulus_min);
            viewHelper.setBackgroundResource(R.id.inclineView, R.drawable.shape_incline_annulus_min);
            viewHelper.setText(R.id.inclineNameTv, "坡度");
            viewHelper.setText(R.id.speedNameTv, "速度");
        }
        mapView = (MapView) viewHelper.findView(R.id.map1);
        // The MapView is handed the saved state here, and onResume, onPause, onSaveInstanceState
        // and onDestroy forward their calls the same way.
        mapView.onCreate(savedInstanceState);

        startEditText = (EditText) viewHelper.findView(R.id.startEt);
        endEditText = (EditText) viewHelper.findView(R.id.endEt);

        viewHelper.setOnClickListener(R.id.speedAdd, this);
        viewHelper.setOnClickListener(R.id.speedDel, this);
        viewHelper.setOnClickListener(R.id.inclineAdd, this);
        viewHelper.setOnClickListener(R.id.inclineDel, this);
        viewHelper.setOnClickListener(R.id.startTv, this);
        viewHelper.setOnClickListener(R.id.endTv, this);
        viewHelper.setOnClickListener(R.id.lastIv, this);
        viewHelper.setOnClickListener(R.id.nextTv, this);
        viewHelper.setOnClickListener(R.id.resumePath, this);
        viewHelper.setOnClickListener(R.id.resumeTv, this);
        viewHelper.setOnClickListener(R.id.planeLayout, this);
        viewHelper.setOnClickListener(R.id.satelliteLayout, this);
        viewHelper.setOnClickListener(R.id.mixtureLayout, this);

        startEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an unspecified or search action that comes with a KeyEvent starts a search,
                // so an editor action with a null event is ignored. An empty box still sends its
                // search, and also closes the popup.
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null){
                    searchingStart = true;
                    searchingEnd = false;
                    searchPoi(v.getText().toString());
                    if (TextUtils.isEmpty(v.getText().toString())){
                        PoiPopup.dismiss();
                    }
                }
                return false;
            }
        });
        endEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null){
                    searchingStart = false;
                    searchingEnd = true;
                    searchPoi(v.getText().toString());
                    if (TextUtils.isEmpty(v.getText().toString())){
                        PoiPopup.dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Starts an asynchronous search for the keyword: the first page of 10 results in cityName.
     * Replacing poiQuery on each call means a reply to an older search no longer equals it and is
     * skipped.
     */
    protected void searchPoi(String keyword) {
        poiPageIndex = 0;
        poiQuery = new PoiSearch.Query(keyword, "", cityName);
        poiQuery.setPageSize(10);
        poiQuery.setPageNum(poiPageIndex);
        poiSearch = new PoiSearch(getActivity(), poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_run;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Sends each button to its handler. Speed and incline buttons go to the navigator. Start and
     * end begin or finish the run. Next and reset change the selection step, and the three layout
     * buttons switch the map type and its indicator.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speedAdd) {
            //速度增加
            runCallback.changeSpeed(true);
        } else if (id == R.id.speedDel) {
            //速度减小
            runCallback.changeSpeed(false);
        } else if (id == R.id.inclineAdd) {
            //坡度增加
            runCallback.changeIncline(true);
        } else if (id == R.id.inclineDel) {
            //坡度减小
            runCallback.changeIncline(false);
        } else if (id == R.id.startTv) {
            // Setting runState to 0 here means the next paused device reading marks the run as
            // waiting, and the unpaused reading after it marks it as running.
            runState = 0;
            runStarted = true;
            runCallback.setRunning(true);
            //标记路线显示完整路线
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < routePoints.size(); i++) {
                builder.include(routePoints.get(i));
            }

            LatLngBounds bounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

            routeAnimator = new MovingMarker(aMap);
            routeAnimator.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_run_map_runing_d));
            // The animation is anchored on the first route point. Its nearest index is looked up,
            // that entry is set to the point, and the marker then follows the sublist from that
            // index to the end. If the finder returns 0, the marker walks the full list.
            LatLng tLatLng = routePoints.get(0);
            Pair<Integer, LatLng> pair = NearestPointFinder.findNearestPoint(routePoints, tLatLng);
            routePoints.set(pair.first, tLatLng);
            List<LatLng> lLatLngs = routePoints.subList(pair.first, routePoints.size());
            routeAnimator.setPoints(lLatLngs);
            routeAnimator.setSpeed(currentSpeed);
            // The info window above the runner marker shows the avatar and distance, and
            // updateRunData changes its text as readings arrive.
            aMap.setInfoWindowAdapter(infoWindowAdapter);
            routeAnimator.setMoveListener(new RoomRunLocationListener(this));
            routeAnimator.getMarker().showInfoWindow();
            routeAnimator.startMove();

            viewHelper.setEnabled(R.id.startTv,false);
            viewHelper.setEnabled(R.id.resumePath,false);//重置路线

            viewHelper.setEnabled(R.id.resumePath,true);

            viewHelper.setEnabled(R.id.startTv,true);

            // This switches from the start panel to the running panel and hides the map type
            // switcher and reset buttons during the run.
            viewHelper.setVisible(R.id.startLayout,false);//开始界面
            viewHelper.setVisible(R.id.oneLayout,false);
            viewHelper.setVisible(R.id.endView,false);
            viewHelper.setVisible(R.id.runingLayout,true);//开始跑步

            // Route length shown in kilometres with two decimals, so 2345 m is shown as 2.35.
            viewHelper.setText(R.id.mapRuningDistanceTv,NumberUtils.formatTwoDecimals(totalDistance / 1000f)+"");
            viewHelper.setVisible(R.id.mapChange,false);
            viewHelper.setVisible(R.id.resumePath,false);//重置路线

            if (aMap != null)
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);

            // POI taps are turned off so the run cannot change the selected points.
            aMap.setTouchPoiEnable(false);

            runActivity.setRowing(true);
        } else if (id == R.id.endTv) {
            //结束跑步，切换到结束界面
            if (routeAnimator!=null){
                routeAnimator.stopMove();
            }
            showRunSummary();
            runCallback.setRunning(false);
        } else if (id == R.id.lastIv) {
            if (runCallback != null)
                runCallback.switchFragment(TAG, RunRoomFragment.TAG, null);
        } else if (id == R.id.nextTv) {
            // Moves on to choosing the end point; the next POI tap sets endPoint.
            isSelectingStart = false;
            isSelectingEnd = true;
            viewHelper.setText(R.id.oneTitleTv,"选择终点");
        } else if (id == R.id.resumePath || id == R.id.resumeTv) {//重置路线
            resetToStart();
        } else if (id == R.id.planeLayout) {//普通地图
            if (aMap.getMapType() != AMap.MAP_TYPE_NORMAL){
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                aMap.showMapText(true);
            }

            viewHelper.setVisible(R.id.planeIv,true);
            viewHelper.setVisible(R.id.satelliteIv,false);
            viewHelper.setVisible(R.id.mixtureIv,false);

            viewHelper.setTextColor(R.id.planeTv, Color.parseColor("#45455E"));
            viewHelper.setTextColor(R.id.satelliteTv, Color.parseColor("#9045455E"));
            viewHelper.setTextColor(R.id.mixtureTv, Color.parseColor("#9045455E"));
        } else if (id == R.id.satelliteLayout) {
            // Satellite imagery with labels hidden; the mixture option below uses the same imagery
            // with labels shown.
            if (aMap.getMapType() != AMap.MAP_TYPE_SATELLITE){
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                aMap.showMapText(false);
            }else {
                aMap.showMapText(false);
            }

            viewHelper.setVisible(R.id.planeIv,false);
            viewHelper.setVisible(R.id.satelliteIv,true);
            viewHelper.setVisible(R.id.mixtureIv,false);

            viewHelper.setTextColor(R.id.planeTv, Color.parseColor("#9045455E"));
            viewHelper.setTextColor(R.id.satelliteTv, Color.parseColor("#45455E"));
            viewHelper.setTextColor(R.id.mixtureTv, Color.parseColor("#9045455E"));
        } else if (id == R.id.mixtureLayout) {
            if (aMap.getMapType() != AMap.MAP_TYPE_SATELLITE){
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                aMap.showMapText(true);
            }else {
                aMap.showMapText(true);
            }

            viewHelper.setVisible(R.id.planeIv,false);
            viewHelper.setVisible(R.id.satelliteIv,false);
            viewHelper.setVisible(R.id.mixtureIv,true);

            viewHelper.setTextColor(R.id.planeTv, Color.parseColor("#9045455E"));
            viewHelper.setTextColor(R.id.satelliteTv, Color.parseColor("#9045455E"));
            viewHelper.setTextColor(R.id.mixtureTv, Color.parseColor("#45455E"));
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        // The map is cleared before the code is checked, so the start and end markers disappear
        // even when the search fails.
        aMap.clear();// 清理地图上的所有覆盖物
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        if (rCode == 1000) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    // Only the first returned path is used, both for the distance and for the
                    // drawn points.
                    WalkPath walkPath = walkRouteResult.getPaths().get(0);
                    if (walkPath == null) {
                        return;
                    }
                    this.walkPath = walkPath;
                    this.walkRouteResult = walkRouteResult;
                    // The walk path distance is in metres; updateRunData compares the device
                    // distance with this value to finish the run.
                    float sumDistance = walkPath.getDistance();
                    totalDistance = sumDistance;

                    Log.i("Debug-I","sumDistance: "+sumDistance);
                    // Every step's polyline is flattened in order into routePoints. Points of any
                    // earlier result are dropped first.
                    routePoints.clear();
                    for (int i = 0; i < walkPath.getSteps().size(); i++) {
                        for (int k = 0; k < walkPath.getSteps().get(i).getPolyline().size(); k++) {
                            LatLng p = new LatLng(walkPath.getSteps().get(i).getPolyline().get(k)
                                    .getLatitude(), walkPath.getSteps().get(i)
                                    .getPolyline().get(k).getLongitude());
                            routePoints.add(p);
                        }
                    }

                    walkPath.getSteps().get(0).getPolyline();
                    // The drawer takes the path together with the result's start and target
                    // positions. It removes its own earlier overlays, draws the route and zooms to
                    // fit it.
                    WalkRouteDrawer walkRouteDrawer = new WalkRouteDrawer(getActivity(), aMap, walkPath, walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    walkRouteDrawer.removeFromMap();//清除所有marker
                    walkRouteDrawer.addToMap();//添加路线到地图
                    walkRouteDrawer.zoomToSpan(370);

                    // This switches from the point selection panel to the start panel and shows
                    // the map type switcher and reset button again.
                    viewHelper.setVisible(R.id.startLayout,true);//开始界面
                    viewHelper.setVisible(R.id.oneLayout,false);
                    viewHelper.setVisible(R.id.endView,false);
                    viewHelper.setVisible(R.id.runingLayout,false);//开始跑步

                    viewHelper.setVisible(R.id.mapChange,true);
                    viewHelper.setVisible(R.id.resumePath,true);


                    viewHelper.setText(R.id.mapDistanceTv,NumberUtils.formatTwoDecimals(totalDistance / 1000f)+"");
                    // POI taps stay off until resetToStart, so an extra tap cannot change the
                    // route once it is drawn.
                    aMap.setTouchPoiEnable(false);

                    runActivity.setRowing(false);
                } else if (walkRouteResult.getPaths() == null) {
                    ToastUtils.show(ProjectContext.appContext,"对不起，没有搜索到相关数据！");
                }

            } else {
                ToastUtils.show(ProjectContext.appContext,"对不起，没有搜索到相关数据！");
            }
        } else {
            ToastUtils.show(ProjectContext.appContext,"错误吗："+rCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        runActivity = (RunBaseActivity) context;
        Log.e("Debug-E", "getClass: " + runActivity.getClass());
        if (runActivity.getClass().equals(RunBikeActivity.class)) {
            Log.e("Debug-E", "getClass  true: " + runActivity.getClass());
            this.runMode = 2;
        } else if (runActivity.getClass().equals(RowingActivity.class) || runActivity.getClass().equals(RowingActivity2.class)) {
            Log.e("Debug-E", "getClass  false: " + runActivity.getClass());
            this.runMode = 3;
        }else {
            this.runMode = 1;
        }
    }

    /**
     * The speed, incline, start and end buttons call this navigator with no null check, so it
     * needs to be set before the user can press them.
     */
    public void setRunCallback(FragmentNavigator runCallback) {
        this.runCallback = runCallback;
    }

    /**
     * Takes one device reading, keyed by strings such as isStop, speed, distance, totalTime, kcal
     * and incline. Readings before onResume are ignored. The isStop flag drives runState, and a
     * pause while running ends the run if time has built up. When the run has started, it updates
     * the speed, stats and info window, and finishes the run once the distance reaches the route
     * length.
     */
    public void updateRunData(HashMap<String, Object> data) {
        if (!resumed)
            return;
        runData = data;

        // The value is unboxed from a Boolean, so each reading needs to carry this key.
        isStopped = (Boolean) data.get("isStop");//暂停

        if (isStopped && runState == 0)
            runState = 1;

        if (runState == 1 && !isStopped)
            runState = 2;

        // Example: after start, a paused reading gives 1 and an unpaused reading gives 2. A later
        // paused reading, with the running panel visible and totalTime above 0, stops the marker
        // and shows the summary. While paused in state 2 with runStarted true, the method always
        // returns here.
        if (isStopped && runState ==2 && runStarted) {
            if (viewHelper.findView(R.id.runingLayout).getVisibility() == View.VISIBLE) {
                if (NumberUtils.toInt(MapUtils.getString(data,"totalTime")) > 0) {
                    if (routeAnimator!=null){
                        routeAnimator.stopMove();
                    }
                    showRunSummary();
                }
            }
            return;//暂停状态不做操作
        }

        if (!runStarted)
            return;

        // Example: a speed reading of 85 gives 8.5. The marker speed is only changed when the
        // rounded value differs and an animator exists.
        float newSpeed = NumberUtils.toFloat(NumberUtils.formatOneDecimal(NumberUtils.toFloat(MapUtils.getString(data,"speed")) / 10f));
        if (newSpeed != currentSpeed && routeAnimator != null) {
            currentSpeed = NumberUtils.toFloat(NumberUtils.formatOneDecimal(NumberUtils.toFloat(MapUtils.getString(data,"speed")) / 10f));
            routeAnimator.setSpeed(currentSpeed);
        }

        //配速比式：配速比=3600秒/(公里/时间)（秒/公里）
        if (!TextUtils.isEmpty(MapUtils.getString(data,"speed")) && NumberUtils.toFloat(MapUtils.getString(data,"speed")) > 0)
            viewHelper.setText(R.id.minkmTv, CommonUtils.formatDurationQuoted((int) (3600f / (NumberUtils.toFloat(MapUtils.getString(data,"speed")) / 10))));
        else
            viewHelper.setText(R.id.minkmTv, "00'00''");

        // Distance readings are in metres and are shown as kilometres with two decimals, so 1234
        // becomes 1.23.
        if (!TextUtils.isEmpty(MapUtils.getString(data,"distance")))
            viewHelper.setText(R.id.distanceTv, NumberUtils.formatTwoDecimals(NumberUtils.toFloat(MapUtils.getString(data,"distance")) / 1000f) + "");

        if (!TextUtils.isEmpty(MapUtils.getString(data,"totalTime")))
            viewHelper.setText(R.id.timeTv, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(data,"totalTime"))));

        if (!TextUtils.isEmpty(MapUtils.getString(data,"kcal")))
            viewHelper.setText(R.id.calorieTv, MapUtils.getString(data,"kcal"));

        if (!TextUtils.isEmpty(MapUtils.getString(data,"speed")))
            viewHelper.setText(R.id.speedTv, NumberUtils.formatOneDecimal(NumberUtils.toFloat(MapUtils.getString(data,"speed")) / 10f) + "");

        // Dividing by 1f turns the value into a float, so a reading of 3 is shown as 3.0.
        if (!TextUtils.isEmpty(MapUtils.getString(data,"incline")))
            viewHelper.setText(R.id.inclineTv, (NumberUtils.toFloat(MapUtils.getString(data,"incline")) / 1f) + "");

        // The info window text is only updated after the adapter has built its layout, which
        // happens the first time the runner's window is shown.
        if (infoWindowLayout != null && infoWindowDistanceTv != null)
            infoWindowDistanceTv.setText(NumberUtils.formatTwoDecimals(NumberUtils.toFloat(MapUtils.getString(data,"distance")) / 1000f) + "km");

        // The run finishes once the device distance reaches the route length, but only while
        // runState is 2.
        if (NumberUtils.toFloat(MapUtils.getString(data,"distance")) >= totalDistance && runState == 2) {
            routeAnimator.stopMove();
            showRunSummary();
            runCallback.setRunning(false);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Views of the runner's info window. The adapter creates them the first time it is asked and
     * then reuses them, and updateRunData writes the distance into infoWindowDistanceTv.
     */
    LinearLayout infoWindowLayout;//对话框View
    CircleImageView infoWindowIcon;//头像
    TextView infoWindowDistanceTv;//距离

    /**
     * Both methods build the same horizontal layout, a 20 dp avatar followed by a distance label
     * starting at 0.00km, only when it does not exist yet. Whichever one the map calls first
     * creates it, and later calls return that same view.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        public View getInfoWindow(Marker marker) {
            if (infoWindowLayout == null) {
                infoWindowLayout = new LinearLayout(getActivity());
                infoWindowLayout.setOrientation(LinearLayout.HORIZONTAL);
                infoWindowLayout.setBackground(getResources().getDrawable(R.drawable.shape_dialog_bg));
                infoWindowLayout.setGravity(Gravity.CENTER_VERTICAL);
                infoWindowIcon = new CircleImageView(getActivity());
                infoWindowDistanceTv = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dpToPxStatic(20), CommonUtils.dpToPxStatic(20));
                params.setMargins(CommonUtils.dpToPxStatic(0), CommonUtils.dpToPxStatic(0), CommonUtils.dpToPxStatic(2), CommonUtils.dpToPxStatic(0));
                infoWindowIcon.setLayoutParams(params);
                ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), infoWindowIcon);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(CommonUtils.dpToPxStatic(2), CommonUtils.dpToPxStatic(0), CommonUtils.dpToPxStatic(7), CommonUtils.dpToPxStatic(0));
                infoWindowDistanceTv.setLayoutParams(params1);
                infoWindowDistanceTv.setTextColor(Color.parseColor("#45455E"));
                infoWindowDistanceTv.setTextSize(12);
                infoWindowDistanceTv.setText("0.00km");
                infoWindowLayout.addView(infoWindowIcon);
                infoWindowLayout.addView(infoWindowDistanceTv);
            }

            return infoWindowLayout;
        }

        // 非必须(自定义InfoWindow对象，可以自己设置InfoWindow点击事件)
        public View getInfoContents(Marker marker) {
            if (infoWindowLayout == null) {
                infoWindowLayout = new LinearLayout(getActivity());
                infoWindowLayout.setOrientation(LinearLayout.HORIZONTAL);
                infoWindowLayout.setBackground(getResources().getDrawable(R.drawable.shape_dialog_bg));
                infoWindowLayout.setGravity(Gravity.CENTER_VERTICAL);
                infoWindowIcon = new CircleImageView(getActivity());
                infoWindowDistanceTv = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dpToPxStatic(20), CommonUtils.dpToPxStatic(20));
                params.setMargins(CommonUtils.dpToPxStatic(0), CommonUtils.dpToPxStatic(0), CommonUtils.dpToPxStatic(2), CommonUtils.dpToPxStatic(0));
                infoWindowIcon.setLayoutParams(params);
                ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), infoWindowIcon);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(CommonUtils.dpToPxStatic(2), CommonUtils.dpToPxStatic(0), CommonUtils.dpToPxStatic(7), CommonUtils.dpToPxStatic(0));
                infoWindowDistanceTv.setLayoutParams(params1);
                infoWindowDistanceTv.setTextColor(Color.parseColor("#45455E"));
                infoWindowDistanceTv.setTextSize(12);
                infoWindowDistanceTv.setText("0.00km");
                infoWindowLayout.addView(infoWindowIcon);
                infoWindowLayout.addView(infoWindowDistanceTv);
            }

            return infoWindowLayout;
        }
    };

    /**
     * Runs 4000 ms after a gesture ends and sets targetZoom back to 17.5, replacing the zoom
     * recorded in onUp.
     */
    Runnable resetZoomTask = new Runnable() {
        @Override
        public void run() {
            targetZoom = 17.5f;
        }
    };


    /**
     * Recognises the start and end markers by comparing the marker's icon, by reference, with the
     * descriptors created when they were placed. A start tap confirms the start, writes its name
     * into the start box, hides the back button, clears the map and moves on to the end. An end
     * tap sends a walk route search once both points exist. Any other marker sets selection back
     * to the start.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getOptions().getIcon() == startMarkerIcon) {
            isSelectingStart = false;
            isSelectingEnd = true;
            Log.i("Debug-I","startDotTv");
            viewHelper.setText(R.id.oneTitleTv,"选择终点");
            viewHelper.setText(R.id.startEt,startName);
            viewHelper.setVisible(R.id.lastIv,false);
            aMap.clear();
            PoiPopup.dismiss();
            return true;
        }

        if (marker.getOptions().getIcon() == endMarkerIcon) {
            if (startPoint != null && endPoint != null) {
                // The asynchronous walk route query runs from startPoint to endPoint, and its
                // result arrives in onWalkRouteSearched.
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                Log.i("Debug-I","mEndPoint");
                RouteSearch.WalkRouteQuery walkQuery = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                routeSearch.calculateWalkRouteAsyn(walkQuery);
                viewHelper.setText(R.id.endEt,endPoiName);
                PoiPopup.dismiss();
                return true;
            }
        } else {
            isSelectingStart = true;
            isSelectingEnd = false;
        }

        // Returning false leaves the click to the map's default handling. This includes an end
        // marker tap while either point is still null, which also leaves the selection flags
        // unchanged.
        return false;
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 1000) {//搜索POI的结果
            InputMethodManager imm = (InputMethodManager) startEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(startEditText.getWindowToken(), 0);

            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                if (poiResult.getQuery().equals(poiQuery)) {// 是否是同一条
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiItem数据时，会返回含有搜索关键字的城市信息
                    Log.i("Debug-I","poiItems:"+poiItems.toString());
                    if (searchingStart) {
                        PoiPopup.show(getActivity(), poiItems, startEditText, (index, poiItem) -> {
                            if (poiItems!=null && poiItems.size()>0){
                                aMap.clear();// 清理之前的图标
                                PoiMarkerDrawer poiOverlay = new PoiMarkerDrawer(aMap, poiItems);
                                poiOverlay.removeFromMap();
                                poiOverlay.addToMap();
                                poiOverlay.zoomToSpan();
                            }

                            // Only a start choice updates cityName, so the end search, and any
                            // later searches, stay inside the start point's city.
                            cityName = poiItem.getCityName();
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                            View view = View.inflate(getActivity(),R.layout.layout_map_start_dot,null);
                            startDotTv = view.findViewById(R.id.startDotTv);
                            startPoint = poiItem.getLatLonPoint();
                            startMarkerIcon = BitmapDescriptorFactory.fromView(view);
                            markerOptions.icon(startMarkerIcon).anchor(0.12f, 1f);
                            startName = poiItem.getTitle();
                            endEditText.setFocusable(true);
                            endEditText.setFocusableInTouchMode(true);
                            endEditText.requestFocus();
                            aMap.addMarker(markerOptions);
                        });
                    }

                    if (searchingEnd) {
                        PoiPopup.show(getActivity(), poiItems, endEditText, (index, poiItem) -> {
                            if (poiItems!=null && poiItems.size()>0){
                                aMap.clear();// 清理之前的图标
                                PoiMarkerDrawer poiOverlay = new PoiMarkerDrawer(aMap, poiItems);
                                poiOverlay.removeFromMap();
                                poiOverlay.addToMap();
                                poiOverlay.zoomToSpan();
                            }

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                            View view = View.inflate(getActivity(),R.layout.layout_map_end_dot,null);
                            endDotTv = view.findViewById(R.id.startDotTv);
                            endPoint = poiItem.getLatLonPoint();
                            endMarkerIcon = BitmapDescriptorFactory.fromView(view);
                            markerOptions.icon(endMarkerIcon).anchor(0.12f, 1f);
                            endPoiName = poiItem.getTitle();
                            aMap.addMarker(markerOptions);
                            // After an end is picked, both boxes stop taking focus, just as they
                            // do after an end POI tap.
                            startEditText.setFocusable(false);
                            startEditText.setFocusableInTouchMode(false);
                            endEditText.setFocusable(false);
                            endEditText.setFocusableInTouchMode(false);
                        });
                    }

                    // Results are drawn as soon as they arrive. The no-data toast shows only when
                    // the page is empty and there are no suggested cities.
                    if (poiItems.size() > 0) {
                        aMap.clear();// 清理之前的图标
                        PoiMarkerDrawer poiOverlay = new PoiMarkerDrawer(aMap, poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();
                    } else if (suggestionCities == null || suggestionCities.size() <= 0) {
                        ToastUtils.show(ProjectContext.appContext,"对不起，没有搜索到相关数据！");
                    }
                }
            } else {
                ToastUtils.show(ProjectContext.appContext,"对不起，没有搜索到相关数据！");
            }
        } else {
            String showmsg = rCode + "";
            ToastUtils.show(ProjectContext.appContext,showmsg);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Ends the run and shows the result panel. runStarted is set to false first, so later readings
     * no longer change the stats. It resets the speed and runState, redraws the saved route, drops
     * the animator and fills the summary from runData.
     */
    public void showRunSummary(){
        //结束跑步，切换到结束界面
        aMap.setTouchPoiEnable(false);
        runStarted = false;//结束跑步
        viewHelper.setVisible(R.id.startLayout,false);//开始界面
        viewHelper.setVisible(R.id.oneLayout,false);
        viewHelper.setVisible(R.id.runingLayout,false);//开始跑步
        viewHelper.setVisible(R.id.endView,true);

        viewHelper.setText(R.id.mapDistanceTv,NumberUtils.formatTwoDecimals(totalDistance / 1000f)+"");
        viewHelper.setVisible(R.id.mapChange,false);
        viewHelper.setVisible(R.id.resumePath,false);//重置路线

        currentSpeed = 0;
        runState = 0;
        // Redrawing needs a route saved by onWalkRouteSearched; without one the map is left as it
        // is.
        if (walkPath!=null){
            walkPath.getSteps().get(0).getPolyline();
            WalkRouteDrawer walkRouteDrawer = new WalkRouteDrawer(getActivity(), aMap, walkPath, walkRouteResult.getStartPos(),
                    walkRouteResult.getTargetPos());
            walkRouteDrawer.removeFromMap();//清除所有marker
            walkRouteDrawer.addToMap();//添加路线到地图
            walkRouteDrawer.zoomToSpan(400);
        }

        routeAnimator = null;//结束动画

        if (!TextUtils.isEmpty(MapUtils.getString(runData,"totalTime")) && !TextUtils.isEmpty(MapUtils.getString(runData,"distance"))){//配速
            // Distance over totalTime gives metres per second, and 3600 divided by that, then by
            // 3.6, gives seconds per kilometre. Example: 2000 m in 600 s gives 3600 / 3.333 =
            // 1080, and 1080 / 3.6 = 300 s per km.
            viewHelper.setText(R.id.peisuEndTv, CommonUtils.formatDurationQuoted((int) ((3600f / (NumberUtils.toFloat(MapUtils.getString(runData,"distance")) / NumberUtils.toInt(MapUtils.getString(runData,"totalTime"))) / 3.6f))));
        }else {
            viewHelper.setText(R.id.peisuEndTv, "00'00\"");
        }


        if (!TextUtils.isEmpty(MapUtils.getString(runData,"distance"))){//距离
            viewHelper.setText(R.id.distanceEndTv,NumberUtils.formatTwoDecimals(NumberUtils.toFloat(MapUtils.getString(runData,"distance")) / 1000f) + "");
        }

        if (!TextUtils.isEmpty(MapUtils.getString(runData,"totalTime")))
            viewHelper.setText(R.id.timeEndTv, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(runData,"totalTime"))));

        if (!TextUtils.isEmpty(MapUtils.getString(runData,"kcal")))//热量 kcal
            viewHelper.setText(R.id.kalorieEndTv, MapUtils.getString(runData,"kcal"));

        runActivity.setRowing(false);
    }

    // 设备运行中时结束跑步并显示结果
    public void stopIfRunning() {
        // In any other runState the call does nothing. When it does act, showRunSummary then puts
        // runState back to 0.
        if (runState == 2) {
            if (routeAnimator != null) {
                routeAnimator.stopMove();
            }
            showRunSummary();
        }
    }

    /**
     * Returns to choosing a start point. It shows the selection panel, turns POI taps back on,
     * clears all markers, route points and both chosen points, and empties both boxes. It then
     * focuses the start box and recentres on the last known location.
     */
    @SuppressLint("SetTextI18n")
    public void resetToStart() {

        viewHelper.setVisible(R.id.startLayout,false);//开始界面
        viewHelper.setVisible(R.id.oneLayout,true);
        viewHelper.setVisible(R.id.endView,false);
        viewHelper.setVisible(R.id.runingLayout,false);//开始跑步

        viewHelper.setVisible(R.id.mapChange,true);
        viewHelper.setVisible(R.id.resumePath,false);//重置路线


        aMap.setTouchPoiEnable(true);

        if (aMap != null)
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        runActivity.setRowing(false);
        // The selection flags go back to the start, so the next POI tap or search pick sets
        // startPoint again.
        isSelectingStart = true;
        isSelectingEnd = false;
        viewHelper.setText(R.id.oneTitleTv,"选择起点");

        viewHelper.setVisible(R.id.lastIv,true);
        aMap.clear();// 清理之前的图标
        // Clearing the route points means the start button has nothing to frame until a new route
        // arrives in onWalkRouteSearched.
        routePoints.clear();
        startPoint = null;
        endPoint = null;
        viewHelper.setText(R.id.mapDistanceTv,"0.0");
        viewHelper.setText(R.id.startEt,"");
        viewHelper.setText(R.id.endEt,"");
        startEditText.setFocusable(true);
        startEditText.setFocusableInTouchMode(true);
        startEditText.requestFocus();

        if (BaseContext.instance.location != null)
        {
            CameraPosition cameraPosition = new CameraPosition(new LatLng(BaseContext.instance.location.getLatitude(),
                    BaseContext.instance.location.getLongitude()), 16, 0, 0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            aMap.moveCamera(cameraUpdate);
        }
    }
}
