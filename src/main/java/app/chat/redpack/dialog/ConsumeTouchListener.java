/*
 * One shared, stateless touch listener that passes every event to RedPackDetailDialog.consumeTouch
 * and returns false, so the view's own touch handling still runs.
 */
package app.chat.redpack.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    private ConsumeTouchListener() {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        RedPackDetailDialog.consumeTouch(v, event);
        return false;
    }
}
