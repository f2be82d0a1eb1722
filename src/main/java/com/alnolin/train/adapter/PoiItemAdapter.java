/*
 * Shows POI search results in a list popup, one row per PoiItem with its title and city. The list
 * is kept as given rather than copied, and a null list counts as empty.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnolin.train.R;
import com.amap.api.services.core.PoiItem;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.List;

/**
 * Rows of the POI search popup: the place name and its city.
 */
public class PoiItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<PoiItem> items;

    public PoiItemAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so the list asks for no row from getItem or getView.
        return items == null ? 0 : items.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, R.layout.item_poi, position);
        PoiItem item = getItem(position);
        holder.setText(R.id.poiNameTv, item.getTitle());
        // A null or empty city name shows as empty text rather than passing null to the row.
        holder.setText(R.id.poiCityTv, TextUtils.isEmpty(item.getCityName()) ? "" : item.getCityName());
        return holder.getItemView();
    }
}
