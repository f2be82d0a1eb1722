// Stand-in for the AMap map SDK: what MapView and TextureMapView share (not an SDK type). A plain
// FrameLayout that owns the AMap, forwards the lifecycle calls to it, lets it draw its overlays, and turns
// touches into map gestures (down/up, scroll = pan, fling, long press, double tap = zoom in, pinch = zoom,
// single tap = marker/POI hit test).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

abstract class MapLayout extends FrameLayout {
    private AMap map;
    private GestureDetector gestures;
    private ScaleGestureDetector scaleGestures;

    MapLayout(Context context) {
        super(context);
    }

    MapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap().restoreState(savedInstanceState);
    }

    public void onResume() {
        invalidate();
    }

    /**
     * Does nothing in this stub, while the SDK's map view pauses its map rendering here.
     */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        getMap().saveState(outState);
    }

    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (map != null) {
            map.render(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final AMap m = getMap();
        if (gestures == null) {
            gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    m.gestureDown(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    m.gestureScroll(distanceX, distanceY);
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    m.gestureFling(velocityX, velocityY);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    m.gestureLongPress(e.getX(), e.getY());
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    m.gestureSingleTap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    m.gestureDoubleTap(e.getX(), e.getY());
                    return true;
                }
            });
            scaleGestures = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    m.gestureScale(detector.getScaleFactor());
                    return true;
                }
            });
        }
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            m.gestureUp(event.getX(), event.getY());
        }
        return true;
    }
}
