package com.alnolin.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each vertical scroll, so a screen can fade its title bar in as the
 * content moves up.
 */
public class SlideDistanceScrollView extends ScrollView {
    private OnScrollListener scrollListener;

    public SlideDistanceScrollView(Context context) {
        super(context);
    }

    public SlideDistanceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideDistanceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes a plain scroll listener or an OnScrollDistanceListener.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(t, oldt);
        }
    }

    public interface OnScrollListener {
        /**
         * @param scrollY    current vertical scroll in px
         * @param oldScrollY the one before this change
         */
        void onScroll(int scrollY, int oldScrollY);
    }

    /**
     * Listener that wants the distance scrolled from the top and the step of the last change.
     */
    public interface OnScrollDistanceListener extends OnScrollListener {
        void onScrolledDistance(int distance, int delta);

        @Override
        default void onScroll(int scrollY, int oldScrollY) {
            onScrolledDistance(scrollY, scrollY - oldScrollY);
        }
    }
}
