package com.alnolin.commonbase.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.alnolin.commonbase.R;

/**
 * Ring progress bar with the value written in its middle. Colours, bar widths and text come from
 * the HorizontalProgressBarWithNumber attributes, the ring size from "radius". setMax2 makes the
 * value the new maximum and fills the ring up to it while the number counts up.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
    private static final int VISIBLE = 0;

    private int reachedColor;
    private int unreachedColor;
    private int textColor;
    private float reachedBarHeight;
    private float unreachedBarHeight;
    private float textSize;
    private boolean textVisible;
    private int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private ValueAnimator animator;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
        reachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, Color.parseColor("#FF7A2F"));
        unreachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, Color.parseColor("#E5E5E5"));
        textColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, reachedColor);
        reachedBarHeight = a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, dp(4));
        unreachedBarHeight = a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, dp(4));
        textSize = a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, sp(24));
        textVisible = a.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, VISIBLE) == VISIBLE;
        a.recycle();
        a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        radius = (int) a.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, dp(50));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The ring is drawn by onDraw alone.
        setIndeterminate(false);
        setProgressDrawable(null);
        setIndeterminateDrawable(null);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Takes value as the maximum and animates the progress from 0 up to it. A value of 0 or less
     * shows an empty ring with 0.
     */
    public synchronized void setMax2(int value) {
        cancelAnimation();
        if (value <= 0) {
            setMax(1);
            setProgress(0);
            return;
        }
        setMax(value);
        animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Stops the fill where it is.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Holds the fill; the next setMax2 starts it over.
     */
    public void pauseAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (radius * 2 + Math.max(reachedBarHeight, unreachedBarHeight));
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float bar = Math.max(reachedBarHeight, unreachedBarHeight);
        float r = Math.min(radius, (Math.min(width, height) - bar) / 2f);
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unreachedColor);
        paint.setStrokeWidth(unreachedBarHeight);
        canvas.drawCircle(cx, cy, r, paint);

        float fraction = getMax() > 0 ? Math.min(1f, (float) getProgress() / getMax()) : 0f;
        if (fraction > 0) {
            paint.setColor(reachedColor);
            paint.setStrokeWidth(reachedBarHeight);
            arcRect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(arcRect, -90f, 360f * fraction, false, paint);
        }

        if (textVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(String.valueOf(getProgress()), cx, cy - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }
}
