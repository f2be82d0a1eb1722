package com.alnolin.commonbase.support;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Subclass hooks are called from this constructor.
 */
public abstract class BasePopupWindow<T> extends PopupWindow {
    protected List<T> dataList;
    protected Context context;
    protected View contentView;

    protected abstract void bindParams(Object... params);

    public abstract void initViews();

    public abstract void loadData();

    public BasePopupWindow(View contentView, int width, int height, boolean focusable, List<T> dataList,
                           Object... params) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = this.contentView.getContext();
        // A null list leaves dataList null. A non-null list is kept by reference.
        if (dataList != null) this.dataList = dataList;

        // bindParams, initViews and loadData run inside the superclass constructor, before the
        // subclass's own field initializers. They must not rely on those fields.
        if (params != null && params.length > 0) {
            bindParams(params);
        }

        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches dismiss the popup and are consumed. All other touches pass
                // through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    dismiss();
                    return true;
                }
                return false;
            }
        });

        initViews();
        loadData();
    }

    //对外提供一个findViewById方法
    public View findViewById(int id) {
        return this.contentView.findViewById(id);
    }

}
