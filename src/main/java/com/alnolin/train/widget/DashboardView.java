/*
 * setPressure clamps the values at zero and invalidates; onDraw then draws two concentric rings.
 * Each ring is a grey 240° track overlaid by a coloured arc proportional to value / 200 and capped
 * at the full sweep. The three stroke paints share one width, which also sets the margins and the
 * ring spacing. The reading is drawn in the centre as high/low.
 */
package com.alnolin.train.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Blood pressure gauge: a 240° dial (0 to 200 mmHg) with the systolic value as the outer arc and
 * the diastolic as the inner arc, and "high/low" written in the middle.
 */
public class DashboardView extends View {
    private static final float MAX = 200f;
    /**
     * Canvas angles run clockwise from 3 o'clock. Starting at 150° and sweeping 240° ends at 390°
     * (30°), which leaves a 120° gap centred on the bottom.
     */
    private static final float START = 150f;
    private static final float SWEEP = 240f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int low;
    private int high;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{trackPaint, highPaint, lowPaint}) {
            p.setStyle(Paint.Style.STROKE);
            // 10 dp; for example, density 3 gives a 30 px stroke.
            p.setStrokeWidth(10 * density);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        highPaint.setColor(Color.parseColor("#E53935"));
        lowPaint.setColor(Color.parseColor("#1E88E5"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(22 * density);
    }

    /**
     * Shows a reading, in mmHg.
     */
    public void setPressure(int low, int high) {
        // Only negatives are clamped; values above 200 are kept and capped when drawn.
        this.low = Math.max(0, low);
        this.high = Math.max(0, high);
        invalidate();
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        // A stroke is centred on the box edge, so margin is reserved for it. For example, a 300 px
        // view with a 30 px stroke gets size 210. Views too small for the strokes draw nothing.
        float size = Math.min(getWidth(), getHeight()) - 3 * stroke;
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        box.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(box, START, SWEEP, false, trackPaint);
        // high / MAX is float division. For example, 120 gives 0.6 × 240 = 144°, and 250 is capped
        // at the full 240°.
        canvas.drawArc(box, START, SWEEP * Math.min(1f, high / MAX), false, highPaint);
        // Insetting 1.5 strokes per side leaves a half-stroke gap between the outer ring's inner
        // edge and the inner ring's outer edge.
        box.inset(stroke * 1.5f, stroke * 1.5f);
        canvas.drawArc(box, START, SWEEP, false, trackPaint);
        canvas.drawArc(box, START, SWEEP * Math.min(1f, low / MAX), false, lowPaint);
        // Moving the baseline down a third of the text size roughly centres the digits vertically,
        // for example "120/80".
        canvas.drawText(high + "/" + low, cx, cy + textPaint.getTextSize() / 3, textPaint);
    }
}
