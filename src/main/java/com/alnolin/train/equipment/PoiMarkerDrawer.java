/*
 * Places a marker for each search result that has coordinates and remembers the markers so
 * removeFromMap can take them off; zoomToSpan moves the camera to show the results.
 */
package com.alnolin.train.equipment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts one marker per POI search result on the map and frames them.
 */
public class PoiMarkerDrawer {
    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<>();

    public PoiMarkerDrawer(AMap map, List<PoiItem> pois) {
        this.map = map;
        // A null list becomes an empty one, so addToMap and zoomToSpan need no null check.
        this.pois = pois == null ? new ArrayList<>() : pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            // Results without a LatLonPoint get no marker and are also left out of the bounds
            // built for several results.
            if (poi.getLatLonPoint() == null) {
                continue;
            }
            markers.add(map.addMarker(new MarkerOptions().position(toLatLng(poi))));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void zoomToSpan() {
        if (pois.isEmpty()) {
            return;
        }
        // Bounds around a single point have no size, so one result is instead centred at zoom 16
        // with no tilt or bearing.
        if (pois.size() == 1) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(toLatLng(pois.get(0)), 16f, 0f, 0f)));
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PoiItem poi : pois) {
            if (poi.getLatLonPoint() != null) {
                builder.include(toLatLng(poi));
            }
        }
        // The 100 is the padding in pixels kept between the results and the map edges.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    private static LatLng toLatLng(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
