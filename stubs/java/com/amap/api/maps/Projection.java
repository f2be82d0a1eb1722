// Stand-in for the AMap map SDK (com.amap.api.maps.Projection): converts between LatLng and view pixels
// for one camera state, with the spherical Web Mercator projection (256 dp world at zoom 0, doubling per
// zoom level; tilt and bearing are not drawn). Used by the stand-in map view for drawing and hit-testing.
package com.amap.api.maps;

import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    static final double MAX_LATITUDE = 85.05112878;
    private static final double EARTH_CIRCUMFERENCE_M = 2 * Math.PI * 6378137.0;

    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.centerX = mercatorX(camera.target.longitude);
        this.centerY = mercatorY(camera.target.latitude);
        this.worldSize = worldSize(camera.zoom, density);
        this.width = width;
        this.height = height;
    }

    PointF toScreen(LatLng latLng) {
        double dx = mercatorX(latLng.longitude) - centerX;
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = mercatorY(latLng.latitude) - centerY;
        return new PointF((float) (width / 2.0 + dx * worldSize), (float) (height / 2.0 + dy * worldSize));
    }

    LatLng fromScreen(float x, float y) {
        double mx = centerX + (x - width / 2.0) / worldSize;
        double my = centerY + (y - height / 2.0) / worldSize;
        return new LatLng(latitudeOf(my), mx * 360.0 - 180.0);
    }

    /** Ground metres per view pixel at the given latitude. */
    double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE_M / worldSize;
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction 0..1 of the world width. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction 0 (north) .. 1 (south) of the world height. */
    static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        double n = Math.PI * (1 - 2 * mercatorY);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
