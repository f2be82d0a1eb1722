/*
 * Draws a list of strings as a vertical wheel that can be dragged. selectedIndex is the entry in
 * the middle and moveOffset is the pixel shift of the whole list. onTouchEvent passes drags to
 * moveBy, which trades each full row of offset for a one-step index change. On release, settle
 * animates the offset back to zero and reports the entry. setData and setSelected are how the
 * owner moves the wheel, and neither reports to the listener.
 */
package com.alnolin.commonbase.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel column: the chosen entry sits in the middle, its neighbours above and below in
 * smaller, paler text. Dragging turns the wheel; on release it settles on the nearest entry and
 * reports it. With loop on, the wheel goes round from the last entry to the first.
 */
public class DatePickerView extends View {
    /**
     * Rows drawn on each side of the middle, so the view height is split into 2 * 2 + 1 = 5 rows.
     */
    private static final int SHOWN_ABOVE_AND_BELOW = 2;

    private List<String> data = new ArrayList<>();
    private int selectedIndex;
    private boolean loop = true;
    private float moveOffset;
    private float lastY;
    private ValueAnimator settleAnimator;
    private OnSelectListener selectListener;
    /**
     * One paint is shared by all entries; onDraw resets its size, colour and alpha for each entry.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor = Color.parseColor("#333333");
    private final int otherColor = Color.parseColor("#999999");

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // A shorter list pulls the index back onto its last entry, or 0 when empty, so drawing and
        // getSelectedIndex never point past the data.
        if (selectedIndex >= this.data.size()) {
            selectedIndex = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    /**
     * Moves the wheel to index without reporting it.
     */
    public void setSelected(int index) {
        if (data.isEmpty()) {
            selectedIndex = 0;
        } else {
            selectedIndex = Math.max(0, Math.min(index, data.size() - 1));
        }
        moveOffset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedValue() {
        return data.isEmpty() ? "" : data.get(selectedIndex);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * For example, a 200 px tall view gives 40 px rows.
     */
    private float itemHeight() {
        return getHeight() / (SHOWN_ABOVE_AND_BELOW * 2f + 1f);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 80 by 200 dp unless the parent's spec overrides it.
        setMeasuredDimension(resolveSize((int) dp(80), widthMeasureSpec), resolveSize((int) dp(200), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        // One extra row is drawn on each side so entries slide in from the edges while moveOffset
        // shifts everything by up to half a row.
        for (int i = -SHOWN_ABOVE_AND_BELOW - 1; i <= SHOWN_ABOVE_AND_BELOW + 1; i++) {
            int index = selectedIndex + i;
            if (loop) {
                // The double modulo wraps negative indices: with 10 entries, -1 becomes 9.
                index = ((index % data.size()) + data.size()) % data.size();
            } else if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + moveOffset;
            // distance is 0 at the centre and reaches 1 three rows away. It shrinks the text from
            // 0.6 to 0.35 of a row and fades alpha from 255 to about 76.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (SHOWN_ABOVE_AND_BELOW + 1)));
            paint.setTextSize(itemHeight * (0.6f - 0.25f * distance));
            // The middle entry gets the darker colour only while it is less than half a row off
            // centre.
            paint.setColor(i == 0 && Math.abs(moveOffset) < itemHeight / 2 ? selectedColor : otherColor);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(data.get(index), cx, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // With no data the touch is not consumed, so it goes to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    // A new touch stops any running settle, so the drag continues from the current
                    // offset.
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shifts the wheel by dy px; whenever half an entry has passed the middle, the next entry
     * becomes the chosen one. Without loop the wheel stops at either end.
     */
    private void moveBy(float dy) {
        float itemHeight = itemHeight();
        // Example with 40 px rows: a +50 px drag from offset 0 passes the 20 px threshold, so the
        // index steps back once and the offset becomes 10.
        moveOffset += dy;
        while (moveOffset > itemHeight / 2) {
            if (!loop && selectedIndex == 0) {
                // Without loop, the offset at the first entry is capped at half a row, so the list
                // cannot be pulled further down. The matching cap below applies at the last entry.
                moveOffset = Math.min(moveOffset, itemHeight / 2);
                break;
            }
            selectedIndex = (selectedIndex - 1 + data.size()) % data.size();
            moveOffset -= itemHeight;
        }
        while (moveOffset < -itemHeight / 2) {
            if (!loop && selectedIndex == data.size() - 1) {
                moveOffset = Math.max(moveOffset, -itemHeight / 2);
                break;
            }
            selectedIndex = (selectedIndex + 1) % data.size();
            moveOffset += itemHeight;
        }
    }

    private void settle() {
        // The index is already fixed by moveBy, so the animation only returns the offset to zero.
        // The listener is told immediately, not when the animation ends, and a cancelled gesture
        // reports too.
        settleAnimator = ValueAnimator.ofFloat(moveOffset, 0f);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(animation -> {
            moveOffset = (Float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.start();
        if (selectListener != null) {
            selectListener.onSelect(data.get(selectedIndex));
        }
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }
}
