/*
 * Displays one picture per item inside a post's horizontal strip, where each item is an image URL.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

public class RadarItemAdapter extends BaseFooterAdapter {
    private Activity activity;
    public RadarItemAdapter(Activity context){
        super(context, R.layout.adapter_radar_item);
        this.activity = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        // Items must be Strings; anything else throws ClassCastException here.
        String url = (String) item;
        ImageLoader.loadDefaultImage(activity, url, (ImageView) holder.getView(R.id.iv));
    }
}
