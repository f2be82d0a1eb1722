/*
 * Fills the result grid at the end of a run room, one cell per runner with head image, name, rank
 * and finishing time.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.HashMap;

public class RunRoomEndAdapter extends BaseFooterAdapter {
    private Context mContext;

    public RunRoomEndAdapter(Context context) {
        super(context, R.layout.item_grid_run_room_end);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        // Items must be HashMaps; any other map type fails this cast.
        HashMap<String, Object> endItem = (HashMap<String, Object>) item;
        ImageLoader.loadHeadImage(mContext, MapUtils.getString(endItem, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.tv_name, MapUtils.getString(endItem, "username"));
        // The rank is position plus one, so it follows the order of the data: the first item shows
        // 1.
        holder.setText(R.id.tv_rate, "" + (position + 1));
        // An empty or missing endTime shows "未知" (unknown) instead of a formatted time.
        if (!TextUtils.isEmpty(MapUtils.getString(endItem, "endTime"))) {
            holder.setText(R.id.tv_condition, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(endItem, "endTime"))));
        } else {
            holder.setText(R.id.tv_condition, "未知");
        }
    }
}
