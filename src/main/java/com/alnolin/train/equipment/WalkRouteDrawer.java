/*
 * Turns a walking path search result into one list of map points: the start point, then each
 * step's polyline points in order, then the end point. addToMap draws that list as a single blue
 * line with a marker at each end, and zoomToSpan frames it. The points are gathered once in the
 * constructor, so both methods work on the same list.
 */
package com.alnolin.train.equipment;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route (all step polylines as one line) with markers at its two ends, and frames
 * it.
 */
public class WalkRouteDrawer {
    private final AMap map;
    private final WalkPath path;
    private final LatLonPoint from;
    private final LatLonPoint to;
    private final List<LatLng> points = new ArrayList<>();
    private Polyline polyline;
    private final List<Marker> markers = new ArrayList<>();

    public WalkRouteDrawer(Context context, AMap map, WalkPath path, LatLonPoint from, LatLonPoint to) {
        this.map = map;
        this.path = path;
        this.from = from;
        this.to = to;
        // A null from or to point is skipped here and gets no marker later, so the line may then
        // start or end at a step point.
        if (from != null) {
            points.add(toLatLng(from));
        }
        if (path != null && path.getSteps() != null) {
            for (WalkStep step : path.getSteps()) {
                // Steps without a polyline add nothing to the list.
                if (step.getPolyline() == null) {
                    continue;
                }
                for (LatLonPoint p : step.getPolyline()) {
                    points.add(toLatLng(p));
                }
            }
        }
        if (to != null) {
            points.add(toLatLng(to));
        }
    }

    public void addToMap() {
        // A line needs at least two points; with fewer, only the end markers that exist are added.
        if (points.size() >= 2) {
            polyline = map.addPolyline(new PolylineOptions().addAll(points).width(10).color(Color.argb(255, 45, 155, 255)));
        }
        if (from != null) {
            markers.add(map.addMarker(new MarkerOptions().position(toLatLng(from))));
        }
        if (to != null) {
            markers.add(map.addMarker(new MarkerOptions().position(toLatLng(to))));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        polyline = null;
    }

    public void zoomToSpan(int paddingPx) {
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng p : points) {
            builder.include(p);
        }
        // Frames every gathered point, both ends included, leaving paddingPx pixels at the map
        // edges; an empty list leaves the camera where it is.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), paddingPx));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
