/*
 * Adapts a list to a ListView or GridView: getView binds data rows through CommonViewHolder.obtain
 * and the subclass's convert, and hands the one extra last position to the provider. getCount and
 * getItemViewType agree that the footer sits at position data.size(). Every mutator changes the
 * list and then calls notifyDataSetChanged so the view redraws.
 */
package com.ralrolor.projectframe.viewholder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter over a list, rows bound through CommonViewHolder in convert().
 * With showIndeterminateProgress(true) and a LoadMoreViewProvider, a non-empty list gets one
 * extra last row: the provider's load-more view (its own view type, so it never reaches obtain).
 */
public abstract class LoadMoreAdapter<T> extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context context;
    protected int layoutId;
    protected List<T> data = new ArrayList<>();

    private LoadMoreViewProvider loadMoreViewProvider;
    private boolean showProgress;

    public interface LoadMoreViewProvider {
        View getLoadMoreView(View convertView, ViewGroup parent);
    }

    public LoadMoreAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position);

    private boolean hasFooter() {
        // All three must hold, so an empty list never gets a footer; e.g. 3 items with progress on
        // gives getCount 4, and position 3 is the footer.
        return showProgress && loadMoreViewProvider != null && !data.isEmpty();
    }

    @Override
    public int getCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The footer position has no item and gives null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are reported even with no footer, so recycled footer views only go back to the
        // provider and row views only to obtain.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data exist only when hasFooter is true, because getCount bounds them.
        return position >= data.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            return loadMoreViewProvider.getLoadMoreView(convertView, parent);
        }
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, layoutId, layoutId);
        convert(holder, data.get(position), position);
        return holder.getItemView();
    }

    public void setChangeLoadMoreView(LoadMoreViewProvider provider) {
        this.loadMoreViewProvider = provider;
        notifyDataSetChanged();
    }

    /**
     * Footer row on or off.
     */
    public void showIndeterminateProgress(boolean show) {
        this.showProgress = show;
        notifyDataSetChanged();
    }

    /**
     * The live list.
     */
    public ArrayList<T> getAllData() {
        // When data has been set to another List type, it is copied once and the copy becomes the
        // live list. Changes made through the returned list then show in the adapter, but the
        // caller must call notifyDataSetChanged.
        if (!(data instanceof ArrayList)) {
            data = new ArrayList<>(data);
        }
        return (ArrayList<T>) data;
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        data.clear();
        // addAll does the single notify; a null list leaves the adapter empty.
        addAll(items);
    }

    /**
     * Puts newItem where oldItem is; nothing changes when oldItem is absent.
     */
    public void set(T oldItem, T newItem) {
        // indexOf uses equals, so the first equal element is the one replaced.
        int index = data.indexOf(oldItem);
        if (index >= 0) {
            data.set(index, newItem);
            notifyDataSetChanged();
        }
    }

    public void remove(T item) {
        // Only the first equal element is removed, and the notify runs even when nothing matched.
        data.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
