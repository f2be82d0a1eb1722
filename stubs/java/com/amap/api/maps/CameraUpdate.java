// Stand-in for the AMap map SDK (com.amap.api.maps.CameraUpdate): a camera change made by
// CameraUpdateFactory — either a whole new CameraPosition, or "fit these bounds with this padding"
// (centre of the bounds, the largest zoom at which they fit the view; bearing and tilt reset to 0).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, from the current camera and the view size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (position != null) {
            if (position.target == null) {
                return current;
            }
            return new CameraPosition(position.target, clampZoom(position.zoom), position.tilt, position.bearing);
        }
        if (bounds == null || bounds.southwest == null || bounds.northeast == null) {
            return current;
        }
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
        float zoom = current.zoom;
        int availableWidth = width - 2 * padding;
        int availableHeight = height - 2 * padding;
        if (width > 0 && height > 0 && availableWidth > 0 && availableHeight > 0) {
            double zoomX = fitZoom(availableWidth, east - west, density);
            double zoomY = fitZoom(availableHeight, south - north, density);
            zoom = (float) Math.min(zoomX, zoomY);
        }
        return new CameraPosition(center, clampZoom(zoom), 0f, 0f);
    }

    private static double fitZoom(int pixels, double worldFraction, float density) {
        if (worldFraction <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels / (worldFraction * 256.0 * density)) / Math.log(2);
    }

    static float clampZoom(float zoom) {
        if (Float.isNaN(zoom)) {
            return MIN_ZOOM;
        }
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
