/*
 * setData copies the nights in reverse order into beans and selects the newest, rightmost bar.
 * onDraw splits the width into equal slots and scales each bar against the longest sleep in the
 * set. All bars are multiplied by progress, which animateBars runs from 0 to 1. A finger lift maps
 * its x to a slot, updates the selection and reports it to the listener.
 */
package com.alnolin.train.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnolin.train.bean.SleepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of nights of sleep: one bar per SleepBean (oldest left), its height the total sleep
 * and its lower part the deep sleep. Tapping a bar selects it.
 */
public class SleepBarChart extends View {
    /**
     * Oldest first. getData returns this live list, so callers see it in drawing order, not the
     * order they passed in.
     */
    private final List<SleepBean> beans = new ArrayList<>();
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1 so bars are full height without animateBars.
     */
    private float progress = 1f;
    /**
     * Index into beans of the highlighted bar; -1 only when there is no data.
     */
    private int selected = -1;
    private OnItemBarClickListener listener;

    public interface OnItemBarClickListener {
        void onItemBarClick(SleepBean sleepBean);

        void onNothingSelected();
    }

    public SleepBarChart(Context context) {
        this(context, null);
    }

    public SleepBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lightPaint.setColor(Color.parseColor("#90CAF9"));
        deepPaint.setColor(Color.parseColor("#3949AB"));
        selectedPaint.setColor(Color.parseColor("#FFB300"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    /**
     * The nights to show, as the screen sorts them (newest first); the chart draws oldest left.
     */
    public void setData(List<SleepBean> data) {
        beans.clear();
        if (data != null) {
            // Reverses the order; for example, [Wed, Tue, Mon] becomes [Mon, Tue, Wed]. A null
            // list leaves the chart empty.
            for (int i = data.size() - 1; i >= 0; i--) {
                beans.add(data.get(i));
            }
        }
        // The newest night is preselected, but the listener is not told.
        selected = beans.isEmpty() ? -1 : beans.size() - 1;
        invalidate();
    }

    public void animateBars(int durationMs) {
        // Each call starts a fresh animator from 0, so bars regrow from the baseline every time.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setOnItemBarClickListener(OnItemBarClickListener listener) {
        this.listener = listener;
    }

    public List<SleepBean> getData() {
        return beans;
    }

    private float slot() {
        // Returns 0 when there are no bars, and also before layout while the width is 0.
        return beans.isEmpty() ? 0 : (float) getWidth() / beans.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN is needed for the matching ACTION_UP to arrive.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // For example, width 700 with 7 bars gives a slot of 100, so x = 250 selects index 2.
            // An x past the last slot gives an index ≥ size and falls through to
            // onNothingSelected.
            int index = slot() <= 0 ? -1 : (int) (event.getX() / slot());
            if (index >= 0 && index < beans.size()) {
                selected = index;
                if (listener != null) {
                    listener.onItemBarClick(beans.get(index));
                }
            } else if (listener != null) {
                // The previous selection stays highlighted; only the listener hears that nothing
                // was hit.
                listener.onNothingSelected();
            }
            invalidate();
            // Reports the tap as a click so accessibility and click listeners see it.
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (beans.isEmpty()) {
            return;
        }
        // Starting at 1 avoids dividing by zero when every night has 0 sleep.
        int max = 1;
        for (SleepBean b : beans) {
            max = Math.max(max, b.getSleepTime());
        }
        float slot = slot();
        float label = textPaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - label;
        for (int i = 0; i < beans.size(); i++) {
            SleepBean b = beans.get(i);
            // Leaves 20% of the slot on each side, so a bar is 60% of its slot wide.
            float left = i * slot + slot * 0.2f;
            float right = (i + 1) * slot - slot * 0.2f;
            // chartHeight is a float, so this is float math. For example, height 200, sleep 240
            // and max 480 at progress 1 give a 100 px bar.
            float total = chartHeight * b.getSleepTime() / max * progress;
            // Deep sleep is capped at the total, so the dark part never rises above its bar.
            float deep = chartHeight * Math.min(b.getDeepsleep(), b.getSleepTime()) / max * progress;
            // The full bar is drawn first in the selected or normal colour, then the deep part is
            // painted over its bottom.
            canvas.drawRect(left, chartHeight - total, right, chartHeight, i == selected ? selectedPaint : lightPaint);
            canvas.drawRect(left, chartHeight - deep, right, chartHeight, deepPaint);
            String date = b.getDate();
            // Only strings of at least eight characters get a label: characters 4–5 and 6–7 joined
            // by a slash. For example, "abcd1234" gives "12/34".
            if (date != null && date.length() >= 8) {
                canvas.drawText(date.substring(4, 6) + "/" + date.substring(6, 8), (left + right) / 2, getHeight() - label / 4, textPaint);
            }
        }
    }
}
