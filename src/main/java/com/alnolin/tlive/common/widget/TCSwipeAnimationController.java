package com.alnolin.tlive.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Slides the control layer of a live screen out to the right on a rightward swipe and back on a
 * leftward one, leaving the bare video.
 */
public class TCSwipeAnimationController {
    private static final long DURATION_MS = 250;

    private final Context context;
    private final boolean landscape;
    private final boolean animateAlpha;
    private final int touchSlop;
    private View animationView;
    private float downX;
    private float downY;
    private boolean hidden;

    /**
     * animateAlpha: also fade the layer while it slides.
     */
    public TCSwipeAnimationController(Context context, boolean landscape, boolean animateAlpha) {
        this.context = context;
        this.landscape = landscape;
        this.animateAlpha = animateAlpha;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAnimationView(View view) {
        animationView = view;
    }

    /**
     * Always takes the touch so that the whole gesture arrives here.
     */
    public boolean processEvent(MotionEvent event) {
        if (animationView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // a swipe is mostly horizontal and longer than a few slops
                if (Math.abs(dx) > touchSlop * 4 && Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && !hidden) {
                        slide(true);
                    } else if (dx < 0 && hidden) {
                        slide(false);
                    }
                }
                break;
        }
        return true;
    }

    private void slide(boolean out) {
        hidden = out;
        int width = landscape ? context.getResources().getDisplayMetrics().heightPixels
                : context.getResources().getDisplayMetrics().widthPixels;
        int distance = Math.max(width, animationView.getWidth());
        animationView.animate().cancel();
        animationView.animate().translationX(out ? distance : 0).alpha(animateAlpha && out ? 0f : 1f)
                .setDuration(DURATION_MS).start();
    }
}
