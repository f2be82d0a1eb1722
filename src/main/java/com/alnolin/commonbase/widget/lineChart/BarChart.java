package com.alnolin.commonbase.widget.lineChart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.bean.CalorieItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Calorie bar chart, one bar per day. The list runs newest first and the newest day is drawn at
 * the right edge; dragging to the right brings older days in. Reaching the oldest bar asks the
 * listener for more (older) days. A tap on a bar reports its index in the list.
 * Attributes (ChartLine): default_x_visible_num bars in view, y_visible_num lines of the y axis,
 * y_interval the value step between them (0 = fit to the data), y_num_text_max_width the width
 * of the y labels, y_num_right_paddig the gap between labels and bars.
 */
public class BarChart extends View {
    private final List<CalorieItem> data = new ArrayList<>();
    private int visibleBars;
    private int yLines;
    private int yInterval;
    private float yLabelWidth;
    private float yLabelGap;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * How far the bars are moved right from the newest-at-the-edge position, in px.
     */
    private float scrollOffset;
    private float animationFraction = 1f;
    private ValueAnimator animator;
    private boolean loadMoreAsked;
    private OnItemBarClickListener listener;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChartLine);
        visibleBars = Math.max(1, a.getInt(R.styleable.ChartLine_default_x_visible_num, 7));
        yLines = Math.max(1, a.getInt(R.styleable.ChartLine_y_visible_num, 5));
        yInterval = Math.max(0, a.getInt(R.styleable.ChartLine_y_interval, 0));
        yLabelWidth = a.getDimension(R.styleable.ChartLine_y_num_text_max_width, dp(36));
        yLabelGap = a.getDimension(R.styleable.ChartLine_y_num_right_paddig, dp(6));
        a.recycle();
        barPaint.setColor(Color.parseColor("#FF7A2F"));
        gridPaint.setColor(Color.parseColor("#E5E5E5"));
        gridPaint.setStrokeWidth(dp(0.5f));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollOffset(scrollOffset - distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling((int) scrollOffset, 0, (int) velocityX, 0, 0, (int) maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = indexAt(e.getX());
                if (index >= 0 && listener != null) {
                    listener.onClick(index);
                }
                return true;
            }
        });
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows rows, newest first. A longer list (a further page) keeps the current scroll.
     */
    public void setData(List<CalorieItem> rows) {
        int oldSize = data.size();
        data.clear();
        if (rows != null) {
            data.addAll(rows);
        }
        if (data.size() <= oldSize) {
            scrollOffset = 0;
        }
        loadMoreAsked = false;
        setScrollOffset(scrollOffset);
        invalidate();
    }

    /**
     * Grows the bars from the axis over duration ms.
     */
    public void playAnimation(int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            animationFraction = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setOnItemBarClickListener(OnItemBarClickListener listener) {
        this.listener = listener;
    }

    private float chartLeft() {
        return getPaddingLeft() + yLabelWidth + yLabelGap;
    }

    private float slotWidth() {
        return (getWidth() - getPaddingRight() - chartLeft()) / visibleBars;
    }

    private float maxScroll() {
        return Math.max(0, (data.size() - visibleBars) * slotWidth());
    }

    private void setScrollOffset(float offset) {
        float max = maxScroll();
        scrollOffset = Math.max(0, Math.min(max, offset));
        // At the oldest bar ask once for older days; the next setData allows asking again.
        if (max > 0 && scrollOffset >= max && !loadMoreAsked && listener != null) {
            loadMoreAsked = true;
            listener.onLoadMore();
        }
        invalidate();
    }

    /**
     * Index in the list of the bar under x, or -1.
     */
    private int indexAt(float x) {
        float right = getWidth() - getPaddingRight();
        if (x < chartLeft() || x > right || slotWidth() <= 0) {
            return -1;
        }
        int index = (int) ((right + scrollOffset - x) / slotWidth());
        return index < data.size() ? index : -1;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(180), heightMeasureSpec));
    }

    /**
     * Top of the y axis: a multiple of the step at or above the largest value.
     */
    private int axisMax() {
        float max = 0;
        for (CalorieItem item : data) {
            max = Math.max(max, item.getCalorie());
        }
        int step = yInterval;
        if (step <= 0) {
            // Round the step up to 1, 2 or 5 times a power of ten.
            float raw = Math.max(1f, max / yLines);
            float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
            float ratio = raw / magnitude;
            step = (int) Math.ceil((ratio <= 1 ? 1 : ratio <= 2 ? 2 : ratio <= 5 ? 5 : 10) * magnitude);
        }
        int lines = Math.max(yLines, (int) Math.ceil(max / step));
        return step * lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float top = getPaddingTop() + textHeight / 2;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.6f;
        float left = chartLeft();
        float right = getWidth() - getPaddingRight();
        if (bottom <= top || right <= left) {
            return;
        }

        int axisMax = axisMax();
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= yLines; i++) {
            float y = bottom - (bottom - top) * i / yLines;
            canvas.drawLine(left, y, right, y, gridPaint);
            String label = String.valueOf(axisMax * i / yLines);
            canvas.drawText(label, getPaddingLeft() + yLabelWidth, y - (fm.ascent + fm.descent) / 2, textPaint);
        }

        float slot = slotWidth();
        float barWidth = slot * 0.5f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        for (int i = 0; i < data.size(); i++) {
            float slotRight = right + scrollOffset - i * slot;
            float slotLeft = slotRight - slot;
            if (slotRight < left || slotLeft > right) {
                continue;
            }
            CalorieItem item = data.get(i);
            float cx = (slotLeft + slotRight) / 2;
            float barHeight = axisMax > 0 ? (bottom - top) * Math.min(1f, item.getCalorie() / axisMax) * animationFraction : 0;
            barRect.set(cx - barWidth / 2, bottom - barHeight, cx + barWidth / 2, bottom);
            canvas.drawRoundRect(barRect, barWidth / 4, barWidth / 4, barPaint);
            canvas.drawText(dayLabel(item.getDate()), cx, bottom + textHeight * 1.3f, textPaint);
        }
        canvas.restore();
    }

    /**
     * "2024-05-03" is shown as "05-03".
     */
    private static String dayLabel(String date) {
        if (date == null) {
            return "";
        }
        String day = date.length() > 10 ? date.substring(0, 10) : date;
        return day.length() == 10 ? day.substring(5) : day;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animationFraction = 1f;
        }
    }

    public interface OnItemBarClickListener {
        /**
         * The oldest bar is in view: load older days.
         */
        void onLoadMore();

        void onClick(int position);
    }
}
