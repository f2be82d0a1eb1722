// Stand-in for the AMap map SDK (com.amap.api.maps.MapView): the map view — a plain FrameLayout with no
// renderer; getMap() gives its AMap, and the activity/fragment lifecycle calls (onCreate, onResume,
// onPause, onSaveInstanceState, onDestroy) keep and restore the map's camera and release it.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends MapLayout {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
