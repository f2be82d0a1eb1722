// Stand-in for the Tencent LiteAV SDK, com.tencent.rtmp.ui.TXCloudVideoView: the view players and the
// pusher render into. Nothing is drawn here (no decoder or camera); it is a plain FrameLayout.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private final float[] logMargin = new float[4];

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Margins of the SDK's debug log overlay (kept; no overlay is drawn). */
    public void setLogMargin(float left, float right, float top, float bottom) {
        logMargin[0] = left;
        logMargin[1] = right;
        logMargin[2] = top;
        logMargin[3] = bottom;
    }
}
