// Stand-in for PhotoView by bm-x (com.bm.library.PhotoView): a zoomable ImageView with zoom-from / zoom-to
// transitions. Gesture zoom and the transition animations are not played: animaTo runs its end action at once.
package com.bm.library;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private boolean zoomEnabled;
    private Info fromInfo;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns gesture zoom on. */
    public void enable() {
        zoomEnabled = true;
    }

    /** Shows the image growing out of the place described by info. */
    public void animaFrom(Info info) {
        this.fromInfo = info;
    }

    /** Shrinks the image back into the place described by info, then runs completeCallback. */
    public void animaTo(Info info, Runnable completeCallback) {
        if (completeCallback != null) {
            completeCallback.run();
        }
    }

    /** The on-screen rectangle and scale type of imageView. */
    public static Info getImageViewInfo(ImageView imageView) {
        int[] p = new int[2];
        imageView.getLocationInWindow(p);
        RectF rect = new RectF(p[0], p[1], p[0] + imageView.getWidth(), p[1] + imageView.getHeight());
        return new Info(rect, imageView.getScaleType());
    }
}
