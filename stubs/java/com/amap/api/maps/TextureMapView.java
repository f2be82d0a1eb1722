// Stand-in for the AMap map SDK (com.amap.api.maps.TextureMapView): the map view — a plain FrameLayout with no
// renderer; getMap() gives its AMap, and the activity/fragment lifecycle calls (onCreate, onResume,
// onPause, onSaveInstanceState, onDestroy) keep and restore the map's camera and release it.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapLayout {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
