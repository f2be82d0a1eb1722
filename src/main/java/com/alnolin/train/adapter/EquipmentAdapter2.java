/*
 * Shows a user's equipment, one row per map with picture, name and the date it was added, and
 * opens EquTrainListActivity for the tapped item.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.alnolin.train.activity.EquTrainListActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class EquipmentAdapter2 extends LoadMoreAdapter {
    public EquipmentAdapter2(Context context) {
        super(context, R.layout.adapter_equ_item);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>)item;
        ImageView typeIv = (ImageView) holder.getView(R.id.typeIv);
        ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "equ_pic"), typeIv);
        holder.setText(R.id.typeTv,MapUtils.getString(map, "equ_name"));
        // The prefix reads "Date added:"; create_time is shown exactly as MapUtils returns it.
        holder.setText(R.id.timeTv,"添加日期：" + MapUtils.getString(map, "create_time"));
        // The whole row is clickable and passes only equ_id, as intent_string.
        holder.getItemView().setOnClickListener(view -> context.startActivity(new Intent(context, EquTrainListActivity.class)
                .putExtra("intent_string", MapUtils.getString(map, "equ_id"))));
    }

}
