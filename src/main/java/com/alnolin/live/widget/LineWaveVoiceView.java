/*
 * Draws nine evenly spaced, round-capped vertical bars whose heights follow a sine wave that
 * shifts one step every 80 ms while running, and short flat bars when stopped. startAnim posts the
 * frame runnable, which bumps phase, redraws and reposts itself for as long as running stays true.
 * stopAnim clears the flag, drops any pending frame and resets phase to 0. Detaching from the
 * window stops the loop, so no frame stays queued on a view that is gone.
 */
package com.alnolin.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of vertical bars that rise and fall like a sound wave while an audio lesson plays; flat when
 * stopped.
 */
public class LineWaveVoiceView extends View {
    private static final int BARS = 9;
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int phase;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            phase++;
            invalidate();
            if (running) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public LineWaveVoiceView(Context context) {
        this(context, null);
    }

    public LineWaveVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2E86DE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startAnim() {
        // The guard keeps a second call from queueing a second frame loop, which would make the
        // wave move twice as fast.
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(frame);
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float step = w / (float) BARS;
        paint.setStrokeWidth(step / 3);
        float mid = h / 2f;
        for (int i = 0; i < BARS; i++) {
            // a travelling sine wave; a flat short line when stopped
            float amp = running ? (float) Math.abs(Math.sin((phase + i * 2) * 0.5)) : 0.1f;
            // The half-height never drops below a sixth of a bar slot. For example, w=90 and h=60
            // give step 10, so half runs from about 1.67 up to 30-1.67=28.33 at amp 1, and a
            // stopped bar gets max(1.67, 0.1*28.33)=2.83.
            float half = Math.max(step / 6, amp * (h / 2f - step / 6));
            // Each bar sits in the centre of its slot, so bar 0 is at step/2 and bar 8 is at
            // w-step/2.
            float x = step * i + step / 2;
            canvas.drawLine(x, mid - half, x, mid + half, paint);
        }
    }
}
