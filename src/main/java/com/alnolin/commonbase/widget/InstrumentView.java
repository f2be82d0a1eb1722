/*
 * Draws a gauge from two stored values. setProgress and setMaxProgress store them and invalidate,
 * and onDraw recomputes the geometry from the padded view size on every draw. The grey track is
 * drawn in full, then the coloured arc covers the clamped fraction, then the ticks just inside it,
 * and finally the raw progress number in the centre.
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
 * Gauge: a 240 degree arc open at the bottom, filled in proportion to progress / max, with tick
 * marks and the progress value in the middle.
 */
public class InstrumentView extends View {
    /**
     * Canvas angles run clockwise from three o'clock. Starting at 150 and sweeping 240 degrees
     * ends at 390, which is 30, so the 120-degree gap is at the bottom.
     */
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;
    /**
     * 24 intervals give 25 ticks, 10 degrees apart; every fourth tick is longer.
     */
    private static final int TICKS = 24;

    private float maxProgress = 100f;
    private int progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public InstrumentView(Context context) {
        this(context, null);
    }

    public InstrumentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstrumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = dp(10);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF7A2F"));
        tickPaint.setStrokeWidth(dp(1));
        tickPaint.setColor(Color.parseColor("#BBBBBB"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setFakeBoldText(true);
    }

    /**
     * Value at which the arc is full. Values of 0 or less leave the arc empty.
     */
    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        // Negative values are stored as 0. Values above the maximum are kept and shown as text,
        // but the arc stops when full.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(180);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = trackPaint.getStrokeWidth();
        // One stroke width is kept free around the arc so the centred, round-capped stroke stays
        // within the content area. For example, 180 px square with a 10 px stroke gives radius 80.
        float radius = Math.min(width, height) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // For example, progress 30 of 120 gives 0.25, which is a 60-degree arc.
        float fraction = maxProgress > 0 ? Math.min(1f, progress / maxProgress) : 0f;
        if (fraction > 0) {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, progressPaint);
        }

        // Ticks just inside the arc, one every SWEEP_ANGLE / TICKS degrees.
        float inner = radius - stroke * 1.5f;
        // With radius 80 and a 10 px stroke, short ticks span 65 to 70 px from the centre and long
        // ones 59 to 70.
        float outer = radius - stroke;
        for (int i = 0; i <= TICKS; i++) {
            // Canvas y grows downward, so cos and sin of these angles place the ticks in step with
            // drawArc's clockwise angles.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / TICKS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float len = i % 4 == 0 ? inner - stroke * 0.6f : inner;
            canvas.drawLine(cx + len * cos, cy + len * sin, cx + outer * cos, cy + outer * sin, tickPaint);
        }

        // The text size follows the radius, so the number scales with the view.
        textPaint.setTextSize(radius * 0.45f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(String.valueOf(progress), cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
