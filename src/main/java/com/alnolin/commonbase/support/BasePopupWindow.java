/*
 * Base popup window for subclasses that override bindParams, initViews and loadData. The main
 * constructor stores the content view, its context and an optional data list, passes any extra
 * arguments to bindParams, and sets up outside-touch dismissal. It then calls initViews and then
 * loadData. The layout-id constructors inflate the layout, choose the size and optionally set an
 * animation style. The view-holder getters all return one lazily created wrapper around the
 * content view.
 */
package com.alnolin.commonbase.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

import com.ralrolor.projectframe.viewholder.CommonViewHolder;

public class BasePopupWindow<T> extends PopupWindow {
    /**
     * Stays null unless the constructor receives a non-null list.
     */
    protected List<T> dataList;
    protected Context context;
    protected View contentView;

    /**
     * Runs inside the superclass constructor, before a subclass's own field initializers run, so
     * overrides must not rely on those fields.
     */
    protected void bindParams(Object... params) {
    }

    public void initViews() {
    }

    public void loadData() {
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable, List<T> dataList,
                           Object... params) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = this.contentView.getContext();
        if (dataList != null) this.dataList = dataList;

        // bindParams is called only when at least one extra argument is given.
        if (params != null && params.length > 0) {
            bindParams(params);
        }

        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        // ACTION_OUTSIDE dismisses the popup and consumes the event; every other event returns
        // false and is left for normal handling.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Called last, after the window is configured, so subclasses can work with a ready popup.
        initViews();
        loadData();
    }

    //对外提供一个findViewById方法
    public View findViewById(int id) {
        return this.contentView.findViewById(id);
    }
    /** A full-width popup over the given layout; outside touches dismiss it. */
    public BasePopupWindow(Context context, int layoutId) {
        this(context, layoutId, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The third argument is an animation style; 0 keeps the default. */
    public BasePopupWindow(Context context, int layoutId, int animationStyle, int width, int height) {
        // Passes a null data list and no extra arguments, so bindParams is not called on this
        // path.
        this(LayoutInflater.from(context).inflate(layoutId, null), width, height, true, null);
        // The animation is applied after the main constructor has already run initViews and
        // loadData.
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
    }

    /**
     * Wraps the content view on the first call and returns the cached wrapper after that.
     */
    public CommonViewHolder getViewHelper() {
        if (viewHelper == null) {
            viewHelper = CommonViewHolder.wrap(context, contentView);
        }
        return viewHelper;
    }

    public CommonViewHolder getViewHolder() {
        return getViewHelper();
    }

    public CommonViewHolder getHolder() {
        return getViewHelper();
    }

    /**
     * Has no initializer, so a wrapper created during initViews in the constructor stays cached
     * afterwards.
     */
    private CommonViewHolder viewHelper;
}
