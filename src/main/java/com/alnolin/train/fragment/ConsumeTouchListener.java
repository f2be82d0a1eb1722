/*
 * Singleton touch listener that passes every touch event to OldTrainFragment.consumeTouch and then
 * returns true, which marks the event as handled so the view's own touch handling does not run.
 */
package com.alnolin.train.fragment;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    private ConsumeTouchListener() {
        super();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        OldTrainFragment.consumeTouch(v, event);

        return true;
    }
}
