package com.alnolin.train.equipment;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a marker along a route at a speed in km/h (the machine's speed), stepping on the main
 * looper, and reports each new position and the distance covered to its MoveListener. It stops by
 * itself at the end of the route.
 */
public class MovingMarker {
    private static final long TICK_MS = 200L;

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private Marker marker;
    private final List<LatLng> points = new ArrayList<>();
    /** Length of each segment i (points[i] to points[i+1]) in metres. */
    private final List<Double> segments = new ArrayList<>();
    private double totalDistance;
    private double moved;
    private float speed;
    private boolean moving;
    private long lastTick;
    private MoveListener moveListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!moving) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            double step = speed / 3.6d * (now - lastTick) / 1000d;
            lastTick = now;
            if (step > 0) {
                moveTo(Math.min(totalDistance, moved + step));
            }
            if (moved >= totalDistance) {
                moving = false;
                if (moveListener != null) {
                    moveListener.stop();
                }
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public MovingMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * The route to follow; the marker is put on its first point.
     */
    public void setPoints(List<LatLng> route) {
        points.clear();
        segments.clear();
        totalDistance = 0;
        moved = 0;
        if (route != null) {
            points.addAll(route);
        }
        for (int i = 0; i + 1 < points.size(); i++) {
            double d = AMapUtils.calculateLineDistance(points.get(i), points.get(i + 1));
            segments.add(d);
            totalDistance += d;
        }
        if (!points.isEmpty()) {
            if (marker == null) {
                MarkerOptions options = new MarkerOptions().position(points.get(0)).anchor(0.5f, 0.5f);
                if (descriptor != null) {
                    options.icon(descriptor);
                }
                marker = map.addMarker(options);
            } else {
                marker.setPosition(points.get(0));
            }
        }
    }

    /**
     * Speed to start with, km/h.
     */
    public void setSpeed(float speed) {
        this.speed = Math.max(0, speed);
    }

    /**
     * New speed while moving, km/h; 0 holds the marker where it is.
     */
    public void updateSpeed(float speed) {
        setSpeed(speed);
    }

    public void startMove() {
        if (moving || points.size() < 2) {
            return;
        }
        moving = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
    }

    public void stopMove() {
        moving = false;
        handler.removeCallbacks(tick);
    }

    public void destroy() {
        stopMove();
        moveListener = null;
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Replaces the marker that is moved (e.g. one with an avatar icon), keeping the position.
     */
    public void setMarker(Marker newMarker) {
        LatLng at = getPosition();
        if (marker != null && marker != newMarker) {
            marker.remove();
        }
        marker = newMarker;
        if (marker != null && at != null) {
            marker.setPosition(at);
        }
    }

    public LatLng getPosition() {
        if (marker != null) {
            return marker.getPosition();
        }
        return points.isEmpty() ? null : points.get(0);
    }

    /**
     * Route length in metres.
     */
    public double getTotalDistance() {
        return totalDistance;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    private void moveTo(double distance) {
        moved = distance;
        double left = distance;
        LatLng at = points.get(points.size() - 1);
        for (int i = 0; i < segments.size(); i++) {
            double len = segments.get(i);
            if (left <= len) {
                double f = len <= 0 ? 0 : left / len;
                LatLng a = points.get(i);
                LatLng b = points.get(i + 1);
                at = new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
                break;
            }
            left -= len;
        }
        if (marker != null) {
            marker.setPosition(at);
        }
        if (moveListener != null) {
            moveListener.onCoordinatesChanged(0, moved);
            moveListener.onPositionChanged(at);
        }
    }

    /**
     * What the marker reports while it moves.
     */
    public interface MoveListener {
        /**
         * startDist: metres at the start of the followed points; dist: metres covered on them.
         */
        void onCoordinatesChanged(double startDist, double dist);

        void onPositionChanged(LatLng position);

        /** The end of the route is reached. */
        void stop();
    }
}
