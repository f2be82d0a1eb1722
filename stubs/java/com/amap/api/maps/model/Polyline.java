// Stand-in for the AMap map SDK (com.amap.api.maps.model.Polyline): a line on the map. setPoints copies
// the given points (later changes to the caller's list do not show until the next setPoints).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final MapOverlayHost host;
    private final float width;
    private final int color;
    private volatile List<LatLng> points;

    public Polyline(MapOverlayHost host, PolylineOptions options) {
        this.host = host;
        this.width = options.getWidth();
        this.color = options.getColor();
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
    }

    public void setPoints(List<LatLng> latLngs) {
        List<LatLng> copy = new ArrayList<>();
        if (latLngs != null) {
            for (LatLng p : latLngs) {
                if (p != null) {
                    copy.add(p);
                }
            }
        }
        points = Collections.unmodifiableList(copy);
        host.redraw();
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
