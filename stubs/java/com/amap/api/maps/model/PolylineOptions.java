// Stand-in for the AMap map SDK (com.amap.api.maps.model.PolylineOptions): points, width (px), colour
// (ARGB) and geodesic flag of a line. The SDK's defaults: width 10, black, not geodesic.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained setters fill one options object; addAll and setPoints skip null points, and getPoints
 * returns the held list itself, not a copy.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xFF000000;
    private boolean geodesic;

    public PolylineOptions() {
    }

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        if (latLngs != null) {
            for (LatLng p : latLngs) {
                if (p != null) {
                    points.add(p);
                }
            }
        }
        return this;
    }

    public void setPoints(List<LatLng> latLngs) {
        points.clear();
        addAll(latLngs);
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
