/*
 * Binds a list of items to a RecyclerView through CommonViewHolder, with an optional loading
 * footer row after the last item. A position below items.size() gets view type 1 and is filled by
 * the subclass's convert. The extra position counted when hasFooter is true gets type 0 and is
 * never bound. Every mutator calls notifyDataSetChanged, so all visible rows rebind.
 */
package com.ralrolor.projectframe.viewholder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFooterAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected int layoutId;

    //底部加载
    protected View loadingView;
    protected boolean hasFooter = false;

    /**
     * Most recently created holder; each onCreateViewHolder call overwrites it.
     */
    protected CommonViewHolder currentHolder;

    protected List<T> items = new ArrayList<>();

    protected abstract void convert(CommonViewHolder holder, T bean, int pos);

    public BaseFooterAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void onBindViewHolder(CommonViewHolder holder, int pos) {
        if (holder == null) {
            throw new NullPointerException();
        }

        // Type 0 is the footer, whose pos equals items.size(), so items.get would be out of range
        // there.
        if (getItemViewType(pos) != 0) {
            T bean = items.get(pos);
            convert(holder, bean, pos);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns CommonViewHolder instances.
        onBindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) // 非底部加载项
        {
            // A null view makes obtain inflate layoutId fresh against parent.
            currentHolder = CommonViewHolder.obtain(context, null, parent, layoutId, -1);
        } else // 底部加载项
        {
            if (null != loadingView)
                currentHolder = CommonViewHolder.wrap(context, loadingView);
            else {
                // Without a custom loading view, the footer is a FrameLayout holding a default
                // ProgressBar.
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setForegroundGravity(Gravity.CENTER);
                frameLayout.addView(new ProgressBar(context));
                currentHolder = CommonViewHolder.wrap(context, frameLayout);
            }
        }
        return currentHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled((CommonViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        // Example: three items with hasFooter true give 4, and position 3 becomes the footer.
        return items.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? 0 : 1;
    }

    public void setItems(List<T> list) {
        items.clear();
        // The caller's elements are copied into items, so later edits to the caller's list do not
        // show here.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setHasFooter(boolean hasFooter) {
        // An unchanged flag returns early, so no full refresh runs.
        if (hasFooter == this.hasFooter) {
            return;
        }

        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void addItem(T t) {
        items.add(t);
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void replaceItem(T oldItem, T newItem) {
        try {
            // indexOf gives -1 when oldItem is absent; set(-1) then throws, the catch logs it, and
            // no refresh happens.
            int i = items.indexOf(oldItem);
            items.set(i, newItem);
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("Debug-D", "set错误");
        }
    }

    public void removeItem(T t) {
        // remove(Object) drops only the first equal element, and the refresh runs even when
        // nothing was removed.
        items.remove(t);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Another name the callers use for setItems. */
    public void setData(List<T> list) {
        setItems(list);
    }
}
