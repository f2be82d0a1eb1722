/*
 * Draws a progress ring whose size is 100dp unless the parent fixes it, then hands the ring's
 * centre and radius to drawCenter so subclasses can paint inside it. setMax and setProgress only
 * store a value and invalidate, and onDraw works out the arc from both on each draw.
 */
package com.alnolin.commonbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring progress: a grey circle with an arc from twelve o'clock, clockwise, for progress / max.
 */
public class RoundProgressBar extends View {
    protected int max = 100;
    protected int progress;
    protected final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints share one 6dp stroke, so the arc lies exactly over the ring.
        float stroke = dp(6);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps stick out past each end of the sweep by half the stroke width.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF7A2F"));
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Negative progress is clamped to zero; values above max are kept but drawn as a full
        // ring.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 100dp when unspecified, lowers it to an AT_MOST limit and takes an
        // EXACTLY size as given.
        int size = (int) dp(100);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke is taken off each side so the ring stays inside the padding; a 300px box
        // with an 18px stroke gives radius 141.
        float radius = (Math.min(width, height) - ringPaint.getStrokeWidth()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Capped at 1, and 0 when max is not positive; progress 30 of max 120 gives 0.25, a
        // 90-degree sweep.
        float fraction = max > 0 ? Math.min(1f, (float) progress / max) : 0f;
        if (fraction > 0) {
            arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(arcRect, -90f, 360f * fraction, false, progressPaint);
        }
        drawCenter(canvas, cx, cy, radius);
    }

    /**
     * Hook for subclasses that show something inside the ring.
     */
    protected void drawCenter(Canvas canvas, float cx, float cy, float radius) {
    }
}
