// Stand-in for the AMap map SDK: plumbing between the overlays (Marker, Polyline) and the AMap that owns
// them, so that remove()/showInfoWindow()/setPosition() reach the map. Not an SDK type; only AMap implements it.
package com.amap.api.maps.model;

public interface MapOverlayHost {
    void removeOverlay(Object overlay);

    void showInfoWindow(Marker marker);

    void redraw();
}
