package com.alnolin.train.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.refreshlayout.BGAStickyNavLayout;

/**
 * The refresh library's sticky header layout, telling a listener how far the header has been
 * scrolled away (the training home fades its title bar in with it).
 */
public class ScrollStickyNavLayout extends BGAStickyNavLayout {
    private OnScrollListener scrollListener;

    public ScrollStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollistener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (scrollListener != null) {
            scrollListener.onScroll(getScrollY());
        }
    }

    public interface OnScrollListener {
        /**
         * @param height the header's scroll offset in px
         */
        void onScroll(int height);
    }
}
