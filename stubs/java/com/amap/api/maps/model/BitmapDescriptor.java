// Stand-in for the AMap map SDK (com.amap.api.maps.model.BitmapDescriptor): the bitmap a marker is drawn
// with. Made by BitmapDescriptorFactory; compared by identity by the callers.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
