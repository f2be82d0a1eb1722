/*
 * Shows the live map for a run, walk or ride and, once it ends, a summary card over the map.
 * RuningActivity pushes each fix into handleLocation, which moves the location dot and the camera,
 * and into handleGpsLocation, which grows trackPoints and redraws the polyline; showRunStats
 * refreshes the live figures and showFinishedRun swaps in the summary. When the map stops its
 * location source, the camera is fitted to the track, the map is snapshotted and uploaded through
 * OssService, and failures come back through the handler as a retry dialog. mode, trackPoints,
 * userTouching and zoomLevel are shared by these paths, and initMap relies on mapView already
 * being set by initViews.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.support.OssService;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.fragment.MapFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RuningActivity;
import com.alnolin.train.bean.RunData;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import app.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class RunMapFragment extends MapFragment implements View.OnClickListener {
    public static final String CLASS_NAME = RunMapFragment.class.getName();
    private MapView mapView;
    private AMap map;
    private LocationSource.OnLocationChangedListener locationListener;
    private Polyline trackLine;
    /**
     * Every accepted fix in order; the same list object is handed to the polyline on each redraw
     * and is read again to fit the camera at the end.
     */
    private List<LatLng> trackPoints = new ArrayList<>();
    /**
     * Zoom the follow camera uses; starts at 18 and is replaced with the user's zoom each time a
     * touch ends, so a pinch survives later camera moves.
     */
    private float zoomLevel = 18;

    private View endView;
    RunData runRecord;
    /**
     * Activity kind read from the fragment arguments: 0 run, 1 walk, 2 ride, as the labels in
     * showFinishedRun map them; it picks the speed limit for accepted fixes.
     */
    int mode;

    private ImageView mapImageView;
    private RadioGroup modelGroup;

    File screenshotFile;// 截图文件

    private boolean userTouching;// 是否触屏

    private RuningActivity activity;
    /**
     * The host is cast straight to RuningActivity, so this fragment can only be attached to that
     * activity; its startLocating and showRuningFragment are called later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (RuningActivity) context;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mapCloseiV) {
            activity.showRuningFragment();
        } else if (v.getId() == R.id.endMapTv) {
            getActivity().finish();
        } else if (v.getId() == R.id.shareIv) {
            // The share link joins the sport_id from shareData with the stored user_id, and the
            // preview picture comes from shareData's pic_url.
            ShareManager.getInstance().showSharePopup((BaseActivity) getActivity(), false, "悦跑运动", "我使用悦跑运动完成了一次运动，运动数据在这里",
                    MapUtils.getString(shareData, "pic_url"), "https://wx.sportclub.example/#/home/sportDetail/" + MapUtils.getString(shareData, "sport_id") + "?fuid=" + LoginManager.getInstance().getPref("user_id"));
        } else if (v.getId() == R.id.screenshotIv) {
            // Manual save: the map is snapshotted into mapImageView and endView's drawing cache is
            // read 100 ms later, so the saved PNG is the summary card with the map picture inside
            // it; saveScreenshot closes the loading dialog.
            DialogHelper.getInstance().showLoadingDialog(getActivity(), true);

            map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap bitmap) {

                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int i) {
                    mapImageView.setVisibility(View.VISIBLE);
                    mapImageView.setImageBitmap(bitmap);
                    handler.postDelayed(() -> {
                        saveScreenshot();
                    }, 100);
                }
            });
        } else if (v.getId() == R.id.cutIv) {
            // The cut button only toggles the map-type chooser; choosing a type hides it again in
            // the listener set up in initViews.
            if (modelGroup.getVisibility() == View.VISIBLE) {
                modelGroup.setVisibility(View.GONE);
            } else {
                modelGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the map once, guarded by the null check, so repeated calls keep the same listeners
     * and location source.
     */
    @Override
    protected void initMap() {
        if (map == null) {
            map = mapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            map.showBuildings(false);
            map.setMapType(AMap.MAP_TYPE_NORMAL);
            map.setAMapGestureListener(new AMapGestureListener() {
                @Override
                public void onDoubleTap(float v, float v1) {
                }

                @Override
                public void onSingleTap(float v, float v1) {
                }

                @Override
                public void onFling(float v, float v1) {
                }

                @Override
                public void onScroll(float v, float v1) {
                }

                @Override
                public void onLongPress(float v, float v1) {
                }

                // A touch stops the camera from following new fixes until the finger lifts, so the
                // user can pan without being pulled back.
                @Override
                public void onDown(float v, float v1) {
                    userTouching = true;
                }

                @Override
                public void onUp(float v, float v1) {
                    // Keeping the zoom when the touch ends lets handleLocation move to each new
                    // position at the user's chosen zoom.
                    zoomLevel = map.getCameraPosition().zoom;
                    userTouching = false;
                }

                @Override
                public void onMapStable() {
                }
            });
            // Starts at zoom 17 on the last known app-wide location, if any, so the map doesn't
            // open on a default spot before the first fix.
            if (BaseContext.instance.location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(BaseContext.instance.location.getLatitude(), BaseContext.instance.location.getLongitude()), 17, 0, 0));
                map.moveCamera(cameraUpdate);
            }
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(4);
            // Zero stroke width and fully transparent colours hide the accuracy circle around the
            // location marker.
            myLocationStyle.strokeWidth(0.0f);
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            map.setMyLocationStyle(myLocationStyle);
            map.setLocationSource(new LocationSource() {

                // Called by the map when it stops the location source; this is where the
                // end-of-run upload begins.
                @Override
                public void deactivate() {
                    Log.i("Debug-I", "deactivate");
                    // With no track there are no bounds to fit, so the current view is shot and
                    // uploaded straight away.
                    if (trackPoints.isEmpty()) {
                        takeScreenshotAndUpload();
                        return;
                    }
                    LatLngBounds.Builder b = new LatLngBounds.Builder();
                    for (int i = 0; i < trackPoints.size(); i++) {
                        b.include(trackPoints.get(i));
                    }
                    // The camera is fitted to every track point with 150 px of padding, and the
                    // shot is taken only in onFinish so the image shows the whole route; a
                    // cancelled animation uploads nothing.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 150), new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            takeScreenshotAndUpload();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    Log.i("Debug-I", "activate");
                    locationListener = onLocationChangedListener;
                    activity.startLocating();
                }
            });
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_runing_map;
    }

    /**
     * 保存截图
     */
    public void saveScreenshot() {
        // Needs the drawing cache turned on in initViews; a null bitmap just closes the dialog
        // with nothing saved.
        Bitmap bitmap = endView.getDrawingCache();
        if (bitmap != null) {
            Log.d("Debug-D", "保存图片");
            // A fixed file name means each save overwrites the last one, and the old file is
            // deleted first.
            File file = new File(FileUtils.getSaveFilePath("Screenshot"), "run_record.png");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                // The media scan broadcast makes the new PNG visible to gallery apps.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                onScreenshotSaveFailed();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                onScreenshotSaveFailed();
                return;
            }
            // The 250 ms delay keeps the map picture on screen briefly before it is hidden, and
            // the check skips the UI work if the activity has gone in the meantime.
            handler.postDelayed(() -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                DialogHelper.getInstance().dismissDialog();
                mapImageView.setVisibility(View.GONE);
                ToastUtils.show(ProjectContext.appContext, "图片已经保存");
            }, 250);
        } else {
            DialogHelper.getInstance().dismissDialog();
            Log.d("Debug-D", "bitmap空");
        }
    }

    /**
     * Shared failure path for both catch blocks: closes the loading dialog, hides the map picture
     * and reports the failure.
     */
    private void onScreenshotSaveFailed() {
        DialogHelper.getInstance().dismissDialog();
        mapImageView.setVisibility(View.GONE);
        ToastUtils.show(ProjectContext.appContext, "图片保存失败");
    }

    /**
     * 截屏并上传
     */
    public void takeScreenshotAndUpload() {
        DialogHelper.getInstance().showLoadingDialog(getActivity(), true);
        map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int i) {
                screenshotFile = new File(FileUtils.getSaveFilePath("MBH_ImageFile")
                        + File.separator + UUID.randomUUID() + "." + "png");
                Log.i("Debug-I", "icon : " + screenshotFile.getPath());
                if (screenshotFile.exists()) {
                    screenshotFile.delete();
                }
                new Thread(() -> {
                    try {
                        // 保存截图后延时上传
                        CommonUtils.saveBitmapCompressed(bitmap, screenshotFile.getPath(), 100);
                        handler.postDelayed(() -> {
                            // Object key is "pic/", a random four-digit number from 1000 to 9999,
                            // the current time in milliseconds and ".png", for example
                            // pic/48211700000000000.png.
                            String objectKey = "pic/" + (new Random().nextInt(9000) + 1000) + System.currentTimeMillis() + ".png";
                            // Runs on the main thread 200 ms after the file is written; the
                            // callback gets this fragment and the key to report the result.
                            OssService.getInstance().upload(
                                    screenshotFile.getPath(),
                                    objectKey, new SportUploadCallback(
                                            RunMapFragment.this, objectKey));
                        }, 200);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(0);
                        e.printStackTrace();
                    }
                }).start();
            }
        });

    }

    /**
     * Retry after a failed upload or report: the track is shot and sent again from the start.
     */
    public void resetSportData() {
        takeScreenshotAndUpload();
    }

    /**
     * Created without an explicit Looper, so it posts to the thread that builds the fragment; the
     * upload thread relies on it to reach the main thread for the dialog and the delayed upload.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                DialogHelper.getInstance().showMessageDialog(
                        RunMapFragment.this.getActivity(), "上传运动记录失败，是否重新上传",
                        "不了", "确定", new DialogHelper.DialogListener() {
                            @Override
                            public void onButtonClick(DialogHelper.ButtonAction action) {
                                // Only the right-hand button retries, repeating the full snapshot
                                // and upload; the left one leaves the record unsent.
                                if (action == DialogHelper.ButtonAction.RIGHT) {
                                    takeScreenshotAndUpload();
                                }
                            }
                        });
            }
        }
    };

    Map<String, Object> shareData;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A missing argument defaults to 0, the run mode.
        mode = getArguments().getInt("intent_int", 0);
        mapView = (MapView) viewHolder.getView(R.id.map);
        mapView.onCreate(savedInstanceState);
        endView = viewHolder.getView(R.id.endView);
        // Without this, saveScreenshot's getDrawingCache would have no bitmap to save.
        endView.setDrawingCacheEnabled(true);
        mapImageView = (ImageView) viewHolder.getView(R.id.mapIv);
        modelGroup = (RadioGroup) viewHolder.getView(R.id.modelView);

        viewHolder.setOnClickListener(R.id.mapCloseiV, this);
        viewHolder.setOnClickListener(R.id.endMapTv, this);
        viewHolder.setOnClickListener(R.id.shareIv, this);
        viewHolder.setOnClickListener(R.id.screenshotIv, this);
        viewHolder.setOnClickListener(R.id.cutIv, this);
        viewHolder.setOnClickListener(R.id.commonTv, this);
        viewHolder.setOnClickListener(R.id.satelliteTv, this);
        viewHolder.setOnClickListener(R.id.mixtureTv, this);

        // Normal shows labels on the plain map, satellite hides labels, and mixture is the
        // satellite map with labels turned back on; each choice closes the chooser.
        modelGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.commonTv) {
                if (map.getMapType() != AMap.MAP_TYPE_NORMAL) {
                    map.setMapType(AMap.MAP_TYPE_NORMAL);
                    map.showMapText(true);
                }
                modelGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.satelliteTv) {
                if (map.getMapType() != AMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(AMap.MAP_TYPE_SATELLITE);
                    map.showMapText(false);
                } else {
                    map.showMapText(false);
                }
                modelGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.mixtureTv) {
                if (map.getMapType() != AMap.MAP_TYPE_SATELLITE) {
                    map.setMapType(AMap.MAP_TYPE_SATELLITE);
                    map.showMapText(true);
                } else {
                    map.showMapText(true);
                }
                modelGroup.setVisibility(View.GONE);
            }
        });
    }

    public void showRunStats(RunData run) {
        // Distance is divided by 1000 to show kilometres, so 2500 becomes 2.5 before NumberUtils
        // formats it.
        viewHolder.setText(R.id.mapDistanceTv, NumberUtils.format((float) run.getDistance() / 1000f) + "");
        viewHolder.setText(R.id.mapTimeTv, CommonUtils.formatSeconds(run.getTime()));
        viewHolder.setText(R.id.mapPeiSuTv, CommonUtils.formatPace(run.getCurrPeiSu()));
    }

    /**
     * Fixes faster than 10 in run or walk mode, or 25 in ride mode, are dropped: the dot and
     * camera stay where they were, and any other mode value is ignored entirely.
     */
    public void handleLocation(AMapLocation location) {
        if (this.mode == 0 || this.mode == 1) {
            if (location.getSpeed() <= 10.0 ) {
                // 用户移动速度正常，跟物理定位一致
                locationListener.onLocationChanged(location);
                // The camera recentres on each fix at zoomLevel only while the user isn't touching
                // the map.
                if (!userTouching) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel, 0, 0));
                    map.moveCamera(cameraUpdate);
                }
            }
        } else if (this.mode == 2) {
            if (location.getSpeed() <= 25.0 ) {
                // 用户移动速度正常，跟物理定位一致
                locationListener.onLocationChanged(location);
                if (!userTouching) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel, 0, 0));
                    map.moveCamera(cameraUpdate);
                }
            }
        }
    }

    /**
     * Sets the GPS strength icon from the fix's accuracy status, then records the point under the
     * same speed limits as handleLocation.
     */
    public void handleGpsLocation(AMapLocation lastLocation, AMapLocation location) {
        if (location.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_BAD) {
            Log.i("Debug-I", "GPS信号弱");
            viewHolder.setImageResource(R.id.mapGpsIv, R.drawable.icon_run_map_2);
        } else if (location.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_GOOD) {
            Log.i("Debug-I", "GPS信号强");
            viewHolder.setImageResource(R.id.mapGpsIv, R.drawable.icon_run_map_3);
        } else {
            viewHolder.setImageResource(R.id.mapGpsIv, R.drawable.icon_run_map_1);
        }
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The first fix, with no previous location, is stored without a speed check or redraw;
        // drawTrack needs two points anyway.
        if (lastLocation != null) {
            if (this.mode == 0 || this.mode == 1) {
                if (location.getSpeed() <= 10) {
                    trackPoints.add(latLng);
                    drawTrack(trackPoints);
                    System.out.println("----> track point size:" + trackPoints.size());
                }
            } else if (this.mode == 2) {
                if (location.getSpeed() <= 25) {
                    trackPoints.add(latLng);
                    drawTrack(trackPoints);
                    System.out.println("----> track point size:" + trackPoints.size());
                }
            }
        } else {
            trackPoints.add(latLng);
        }
    }

    /**
     * Turns off the location marker and swaps the running panel for the summary card, filling it
     * from the finished record.
     */
    public void showFinishedRun(RunData run) {
        this.runRecord = run;
        map.setMyLocationEnabled(false);
        map.setMyLocationStyle(null);
        viewHolder.setVisible(R.id.endView, true);
        viewHolder.setVisible(R.id.runView, false);
        viewHolder.setVisible(R.id.endTopView, true);

        viewHolder.setText(R.id.nameTv, LoginManager.getInstance().getPref("username"));
        ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), (ImageView) viewHolder.getView(R.id.headIcon));
        viewHolder.setText(R.id.distanceTv, NumberUtils.format((float) run.getDistance() / 1000f) + "");
        if (this.mode == 2) {
            viewHolder.setText(R.id.numNameTv, "速度");
            // Ride mode shows speed in place of steps: distance divided by time over 3.6, which is
            // km/h when distance is in metres and time in seconds; 3600 over 1200 s gives 3600 /
            // 333.3 = 10.8.
            viewHolder.setText(R.id.numTv, NumberUtils.format((float) run.getDistance() / ((float) run.getTime() / 3.6f)));
        } else {
            viewHolder.setText(R.id.numTv, run.getStepNum() + "");
        }
        viewHolder.setText(R.id.typeTv, "星辰俱乐部 · "
                + (mode == 0 ? "户外跑"
                : (mode == 1 ? "户外步行" : "户外骑行")));
        viewHolder.setText(R.id.timeTv, CommonUtils.formatSeconds(run.getTime()));
        if (run.getDistance() > 0) {
            // Pace is seconds per kilometre: 1500 s over 5000 m gives 1500 / 5 = 300; zero
            // distance shows a fixed zero pace instead of dividing by zero.
            viewHolder.setText(R.id.peisuTv, CommonUtils.formatPace((int) ((float) run.getTime() / ((float) run.getDistance() / 1000f))));
        } else {
            viewHolder.setText(R.id.peisuTv, "00'00\"");
        }
        // Stamped with the time the summary is shown, not a time taken from the record.
        viewHolder.setText(R.id.dateTv, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis())));
        viewHolder.setText(R.id.kalorieTv, run.getCalorie() + "");
    }

    /**
     * Creates the cyan polyline on the first call with two or more points and afterwards only
     * replaces its points, so the map never holds more than one track line from this fragment.
     */
    public void drawTrack(List<LatLng> ll) {
        if (ll.size() < 2)
            return;
        if (trackLine == null) {
            PolylineOptions polyoptions = new PolylineOptions();
            polyoptions.setPoints(ll);
            polyoptions.color(Color.parseColor("#00FFFF"));
            polyoptions.width(30);
            polyoptions.geodesic(true);
            trackLine = map.addPolyline(polyoptions);
        } else {
            trackLine.setPoints(ll);
        }
    }
}
