// Stand-in for the AMap map SDK (com.amap.api.maps.AMap): the map controller of a MapView/TextureMapView.
// There is no map renderer here; this keeps the map's real state — camera, map type and layer switches,
// markers, polylines, info window, listeners and the my-location layer — and draws the overlays on a
// plain background in the view (so screenshots show them). Camera updates apply at once; animateCamera
// then reports onFinish on the main looper (or onCancel when another camera change comes first).
// setMyLocationEnabled(true/false) activates/deactivates the LocationSource (without one, an internal
// AMapLocationClient feeds the layer). Taps on the view reach the marker, POI and gesture listeners.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MapOverlayHost;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.PoiCatalogue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** MyLocationStyle types (SDK numbering) that keep the camera on every fix; 1 centres on the first only. */
    private static final int LOCATION_TYPE_LOCATE = 1;
    private static final int LOCATION_TYPE_FOLLOW = 2;
    private static final int LOCATION_TYPE_MAP_ROTATE = 3;
    private static final int LOCATION_TYPE_LOCATION_ROTATE = 4;
    private static final float TAP_SLOP_DP = 20f;
    private static final float DEFAULT_MARKER_DP = 20f;

    private static final String STATE_LAT = "com.amap.api.maps.camera.lat";
    private static final String STATE_LNG = "com.amap.api.maps.camera.lng";
    private static final String STATE_ZOOM = "com.amap.api.maps.camera.zoom";
    private static final String STATE_TILT = "com.amap.api.maps.camera.tilt";
    private static final String STATE_BEARING = "com.amap.api.maps.camera.bearing";
    private static final String STATE_TYPE = "com.amap.api.maps.type";

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object cameraLock = new Object();
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();

    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private CancelableCallback pendingCallback;

    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile boolean mapText = true;
    private volatile boolean buildings = true;
    private volatile boolean indoorMap;
    private volatile boolean trafficEnabled;
    private volatile boolean touchPoiEnabled = true;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnPOIClickListener poiClickListener;
    private AMapGestureListener gestureListener;

    private volatile Marker infoWindowMarker;
    private volatile View infoWindowView;

    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private LocationSource activeSource;
    private volatile Location myLocation;
    private boolean centredOnFix;
    private boolean destroyed;

    private final MapOverlayHost overlayHost = new MapOverlayHost() {
        @Override
        public void removeOverlay(Object overlay) {
            markers.remove(overlay);
            polylines.remove(overlay);
            if (overlay == infoWindowMarker) {
                hideInfoWindow();
            }
            redraw();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            showInfoWindowOf(marker);
        }

        @Override
        public void redraw() {
            view.postInvalidate();
        }
    };

    private final LocationSource.OnLocationChangedListener myLocationListener = this::onMyLocation;

    AMap(View view) {
        this.view = view;
    }

    // ---- map type and layers -------------------------------------------------------------------

    public void setMapType(int type) {
        // Only the normal and satellite types are accepted here; any other value, such as the
        // SDK's night type, is silently ignored by this stub, while the SDK switches to that
        // style.
        if (type == MAP_TYPE_NORMAL || type == MAP_TYPE_SATELLITE) {
            mapType = type;
            view.postInvalidate();
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void showMapText(boolean show) {
        mapText = show;
        view.postInvalidate();
    }

    public void showBuildings(boolean show) {
        // The building flag is stored but nothing here reads it, so the drawing never changes,
        // whereas the SDK shows or hides its 3D buildings.
        buildings = show;
    }

    public void showIndoorMap(boolean show) {
        // The indoor flag is only stored and never drawn, unlike the SDK, which shows indoor floor
        // plans when it is set.
        indoorMap = show;
    }

    public void setTrafficEnabled(boolean enabled) {
        // The traffic flag is only stored; this stub draws no traffic layer, while the SDK
        // overlays live traffic conditions when it is enabled.
        trafficEnabled = enabled;
    }

    public void setTouchPoiEnable(boolean enable) {
        touchPoiEnabled = enable;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- camera ------------------------------------------------------------------------------

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    private void changeCamera(CameraUpdate update, final CancelableCallback callback) {
        if (update == null) {
            return;
        }
        final CancelableCallback cancelled;
        synchronized (cameraLock) {
            camera = update.apply(camera, view.getWidth(), view.getHeight(), density());
            cancelled = pendingCallback;
            pendingCallback = callback;
        }
        view.postInvalidate();
        if (cancelled != null && cancelled != callback) {
            mainHandler.post(cancelled::onCancel);
        }
        if (callback != null) {
            mainHandler.post(() -> {
                boolean finish;
                synchronized (cameraLock) {
                    finish = pendingCallback == callback;
                    if (finish) {
                        pendingCallback = null;
                    }
                }
                if (finish && !destroyed) {
                    callback.onFinish();
                }
            });
        }
    }

    private void setCamera(CameraPosition position) {
        changeCamera(CameraUpdateFactory.newCameraPosition(position), null);
    }

    // ---- overlays ----------------------------------------------------------------------------

    public Marker addMarker(MarkerOptions options) {
        if (options == null) {
            return null;
        }
        Marker marker = new Marker(overlayHost, options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        if (options == null) {
            return null;
        }
        Polyline polyline = new Polyline(overlayHost, options);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /** Removes every marker and line, the info window and the location dot (it returns with the next fix). */
    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfoWindow();
        myLocation = null;
        view.postInvalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /**
     * With no adapter, or one that returns null from both methods, content stays null and render
     * draws no window; the SDK instead shows its default window with the marker's title and
     * snippet.
     */
    private void showInfoWindowOf(Marker marker) {
        View content = null;
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter != null) {
            content = adapter.getInfoWindow(marker);
            if (content == null) {
                content = adapter.getInfoContents(marker);
            }
        }
        infoWindowMarker = marker;
        infoWindowView = content;
        view.postInvalidate();
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    // ---- listeners ---------------------------------------------------------------------------

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        this.poiClickListener = listener;
    }

    public void setAMapGestureListener(AMapGestureListener listener) {
        this.gestureListener = listener;
    }

    // ---- my-location layer -------------------------------------------------------------------

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
        view.postInvalidate();
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && activeSource != null) {
            activeSource.deactivate();
            activeSource = null;
        }
        this.locationSource = source;
        if (myLocationEnabled) {
            activateSource();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || destroyed) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            activateSource();
        } else {
            LocationSource source = activeSource;
            activeSource = null;
            myLocation = null;
            view.postInvalidate();
            if (source != null) {
                source.deactivate();
            }
        }
    }

    private void activateSource() {
        centredOnFix = false;
        activeSource = locationSource != null ? locationSource : new ClientLocationSource();
        activeSource.activate(myLocationListener);
    }

    private void onMyLocation(Location location) {
        if (!myLocationEnabled || destroyed || location == null) {
            return;
        }
        myLocation = location;
        int type = myLocationStyle != null ? myLocationStyle.getMyLocationType() : LOCATION_TYPE_LOCATION_ROTATE;
        boolean centre = type == LOCATION_TYPE_FOLLOW || type == LOCATION_TYPE_MAP_ROTATE
                || type == LOCATION_TYPE_LOCATION_ROTATE || (type == LOCATION_TYPE_LOCATE && !centredOnFix);
        if (centre) {
            CameraPosition c = camera;
            setCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), c.zoom, c.tilt, c.bearing));
            centredOnFix = true;
        } else {
            view.postInvalidate();
        }
        if (type == LOCATION_TYPE_LOCATE && activeSource instanceof ClientLocationSource) {
            ((ClientLocationSource) activeSource).stop();
        }
    }

    /** Feeds the layer from the device's GPS when the app sets no LocationSource of its own. */
    private final class ClientLocationSource implements LocationSource {
        private AMapLocationClient client;

        @Override
        public void activate(OnLocationChangedListener listener) {
            client = new AMapLocationClient(view.getContext());
            client.setLocationListener(location -> {
                if (location.getErrorCode() == 0) {
                    listener.onLocationChanged(location);
                }
            });
            client.startLocation();
        }

        void stop() {
            if (client != null) {
                client.stopLocation();
            }
        }

        @Override
        public void deactivate() {
            if (client != null) {
                client.onDestroy();
                client = null;
            }
        }
    }

    // ---- screenshot --------------------------------------------------------------------------

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            listener.onMapScreenShot(bitmap);
            listener.onMapScreenShot(bitmap, 1);
        });
    }

    // ---- view lifecycle (called by the map views) ---------------------------------------------

    void restoreState(Bundle state) {
        if (state == null || !state.containsKey(STATE_LAT)) {
            return;
        }
        camera = new CameraPosition(new LatLng(state.getDouble(STATE_LAT), state.getDouble(STATE_LNG)),
                state.getFloat(STATE_ZOOM), state.getFloat(STATE_TILT), state.getFloat(STATE_BEARING));
        mapType = state.getInt(STATE_TYPE, MAP_TYPE_NORMAL);
    }

    void saveState(Bundle out) {
        if (out == null) {
            return;
        }
        CameraPosition c = camera;
        out.putDouble(STATE_LAT, c.target.latitude);
        out.putDouble(STATE_LNG, c.target.longitude);
        out.putFloat(STATE_ZOOM, c.zoom);
        out.putFloat(STATE_TILT, c.tilt);
        out.putFloat(STATE_BEARING, c.bearing);
        out.putInt(STATE_TYPE, mapType);
    }

    /** The view is gone: the internal location feed stops, overlays and pending callbacks are dropped. */
    void destroy() {
        destroyed = true;
        if (activeSource instanceof ClientLocationSource) {
            activeSource.deactivate();
        }
        activeSource = null;
        synchronized (cameraLock) {
            pendingCallback = null;
        }
        markers.clear();
        polylines.clear();
        hideInfoWindow();
    }

    // ---- gestures (called by the map views' touch handling) -----------------------------------

    void gestureDown(float x, float y) {
        if (gestureListener != null) {
            gestureListener.onDown(x, y);
        }
    }

    void gestureUp(float x, float y) {
        if (gestureListener != null) {
            gestureListener.onUp(x, y);
        }
        mainHandler.post(() -> {
            if (gestureListener != null && !destroyed) {
                gestureListener.onMapStable();
            }
        });
    }

    void gestureScroll(float distanceX, float distanceY) {
        CameraPosition c = camera;
        LatLng target = getProjection().fromScreen(view.getWidth() / 2f + distanceX, view.getHeight() / 2f + distanceY);
        setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing));
        if (gestureListener != null) {
            gestureListener.onScroll(distanceX, distanceY);
        }
    }

    void gestureFling(float velocityX, float velocityY) {
        if (gestureListener != null) {
            gestureListener.onFling(velocityX, velocityY);
        }
    }

    void gestureLongPress(float x, float y) {
        if (gestureListener != null) {
            gestureListener.onLongPress(x, y);
        }
    }

    void gestureScale(float factor) {
        if (factor > 0) {
            CameraPosition c = camera;
            setCamera(new CameraPosition(c.target, (float) (c.zoom + Math.log(factor) / Math.log(2)), c.tilt, c.bearing));
        }
    }

    void gestureDoubleTap(float x, float y) {
        CameraPosition c = camera;
        setCamera(new CameraPosition(c.target, c.zoom + 1f, c.tilt, c.bearing));
        if (gestureListener != null) {
            gestureListener.onDoubleTap(x, y);
        }
    }

    /** A tap hits the top-most marker under it, else the nearest catalogue POI within reach. */
    void gestureSingleTap(float x, float y) {
        Marker hit = markerAt(x, y);
        if (hit != null) {
            OnMarkerClickListener l = markerClickListener;
            if (l == null || !l.onMarkerClick(hit)) {
                hit.showInfoWindow();
                CameraPosition c = camera;
                setCamera(new CameraPosition(hit.getPosition(), c.zoom, c.tilt, c.bearing));
            }
        } else if (touchPoiEnabled && poiClickListener != null) {
            PoiCatalogue.Entry poi = poiAt(x, y);
            if (poi != null) {
                poiClickListener.onPOIClick(new Poi(poi.title, new LatLng(poi.latitude, poi.longitude), poi.id));
            }
        }
        if (gestureListener != null) {
            gestureListener.onSingleTap(x, y);
        }
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        List<Marker> all = new ArrayList<>(markers);
        for (int i = all.size() - 1; i >= 0; i--) {
            RectF r = markerRect(projection, all.get(i));
            if (r != null && r.contains(x, y)) {
                return all.get(i);
            }
        }
        return null;
    }

    private PoiCatalogue.Entry poiAt(float x, float y) {
        Projection projection = getProjection();
        float reach = TAP_SLOP_DP * density();
        PoiCatalogue.Entry best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiCatalogue.Entry e : PoiCatalogue.all()) {
            PointF p = projection.toScreen(new LatLng(e.latitude, e.longitude));
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= reach && d < bestDistance) {
                best = e;
                bestDistance = d;
            }
        }
        return best;
    }

    // ---- drawing (called by the map views) ------------------------------------------------------

    void render(Canvas canvas) {
        int w = view.getWidth();
        int h = view.getHeight();
        float density = density();
        Projection projection = getProjection();
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF34412F : 0xFFF4F2EC);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mapText) {
            paint.setTextSize(11 * density);
            for (PoiCatalogue.Entry e : PoiCatalogue.all()) {
                PointF p = projection.toScreen(new LatLng(e.latitude, e.longitude));
                if (p.x < 0 || p.y < 0 || p.x > w || p.y > h) {
                    continue;
                }
                paint.setColor(0xFF5B8DD6);
                canvas.drawCircle(p.x, p.y, 3 * density, paint);
                paint.setColor(mapType == MAP_TYPE_SATELLITE ? 0xFFFFFFFF : 0xFF333333);
                canvas.drawText(e.title, p.x + 5 * density, p.y + 4 * density, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : polylines) {
            List<LatLng> points = line.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = projection.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }

        Location here = myLocation;
        if (here != null) {
            MyLocationStyle style = myLocationStyle != null ? myLocationStyle : new MyLocationStyle();
            PointF p = projection.toScreen(new LatLng(here.getLatitude(), here.getLongitude()));
            if (here.hasAccuracy()) {
                float radius = (float) (here.getAccuracy() / projection.metersPerPixel(here.getLatitude()));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.getRadiusFillColor());
                canvas.drawCircle(p.x, p.y, radius, paint);
                if (style.getStrokeWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(style.getStrokeWidth());
                    paint.setColor(style.getStrokeColor());
                    canvas.drawCircle(p.x, p.y, radius, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            paint.setColor(0xFF3C8CE6);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            RectF r = markerRect(projection, marker);
            if (r == null) {
                continue;
            }
            BitmapDescriptor icon = marker.getOptions().getIcon();
            if (icon != null && icon.getBitmap() != null) {
                canvas.drawBitmap(icon.getBitmap(), null, r, paint);
            } else {
                // A marker without an icon is drawn as a plain oval here, while the SDK draws its
                // default pin image.
                paint.setColor(0xFF3C8CE6);
                canvas.drawOval(r, paint);
            }
        }

        Marker shown = infoWindowMarker;
        View content = infoWindowView;
        if (shown != null && content != null) {
            RectF r = markerRect(projection, shown);
            if (r != null) {
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                content.measure(spec, spec);
                content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
                canvas.save();
                canvas.translate(r.centerX() - content.getMeasuredWidth() / 2f, r.top - content.getMeasuredHeight());
                content.draw(canvas);
                canvas.restore();
            }
        }
    }

    private RectF markerRect(Projection projection, Marker marker) {
        LatLng position = marker.getPosition();
        if (position == null) {
            return null;
        }
        MarkerOptions options = marker.getOptions();
        BitmapDescriptor icon = options.getIcon();
        float w;
        float h;
        if (icon != null && icon.getBitmap() != null) {
            w = icon.getBitmap().getWidth();
            h = icon.getBitmap().getHeight();
        } else {
            w = DEFAULT_MARKER_DP * density();
            h = w;
        }
        PointF p = projection.toScreen(position);
        float left = p.x - options.getAnchorU() * w;
        float top = p.y - options.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // ---- SDK interfaces ----------------------------------------------------------------------

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }
}
