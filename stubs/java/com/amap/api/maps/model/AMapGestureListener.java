// Stand-in for the AMap map SDK (com.amap.api.maps.model.AMapGestureListener): the touch gestures the
// map view reports (MapView/TextureMapView call it from their own touch handling).
package com.amap.api.maps.model;

public interface AMapGestureListener {
    void onDoubleTap(float x, float y);

    void onSingleTap(float x, float y);

    void onFling(float velocityX, float velocityY);

    void onScroll(float distanceX, float distanceY);

    void onLongPress(float x, float y);

    void onDown(float x, float y);

    void onUp(float x, float y);

    void onMapStable();
}
