package com.alnolin.commonbase.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Ring progress with a number in the middle. setProgress moves the ring at once; setPro moves it
 * there smoothly, for a measured value that replaces a running indicator.
 */
public class RoundProgressBarNumber extends RoundProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private ValueAnimator animator;

    public RoundProgressBarNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBarNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setFakeBoldText(true);
    }

    @Override
    public void setProgress(int progress) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.setProgress(progress);
    }

    /**
     * Animates the ring from where it is to value.
     */
    public void setPro(int value) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(progress, Math.max(0, value));
        animator.setDuration(600);
        animator.addUpdateListener(animation -> RoundProgressBarNumber.super.setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Number shown in the middle of the ring.
     */
    public void setText(int value) {
        this.text = String.valueOf(value);
        invalidate();
    }

    @Override
    protected void drawCenter(Canvas canvas, float cx, float cy, float radius) {
        if (text.isEmpty()) {
            return;
        }
        textPaint.setTextSize(radius * 0.6f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
