package com.alnolin.commonbase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.List;

/**
 * ListView/GridView adapter over a fixed list: one row layout, rows bound in convert. The list is
 * held by reference, so changes to it show after notifyDataSetChanged.
 */
public abstract class CommonAdapter extends BaseAdapter {
    protected Context context;
    protected List<?> data;
    protected int layoutId;

    public CommonAdapter(Context context, List<?> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void convert(CommonViewHolder holder, Object item);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, layoutId, layoutId);
        convert(holder, getItem(position));
        return holder.getItemView();
    }
}
