// Stand-in for PhotoView by bm-x (com.bm.library.Info): where an image view sits on screen and how it scales.
package com.bm.library;

import android.graphics.RectF;
import android.widget.ImageView;

public class Info {
    final RectF rect;
    final ImageView.ScaleType scaleType;

    public Info(RectF rect, ImageView.ScaleType scaleType) {
        this.rect = rect;
        this.scaleType = scaleType;
    }
}
