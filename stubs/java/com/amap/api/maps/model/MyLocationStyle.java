// Stand-in for the AMap map SDK (com.amap.api.maps.model.MyLocationStyle): how the my-location layer
// behaves and looks. myLocationType keeps the SDK's numbers (1 = locate once and centre the camera,
// 4 = follow every fix and keep it centred; 4 is the SDK's default); the accuracy circle's stroke
// width/colour and fill colour.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int myLocationType = 4;
    private float strokeWidth = 1f;
    private int strokeColor = 0xFF3C8CE6;
    private int radiusFillColor = 0x283C8CE6;

    public MyLocationStyle() {
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }
}
