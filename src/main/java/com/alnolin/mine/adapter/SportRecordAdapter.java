/*
 * Binds exercise records: time, equipment name and picture, calories and formatted duration. Two
 * shared slots (distanceTv/Iv and speedTv/Iv) show distance and average speed, or average weight
 * and repetition count, or nothing. Which one depends on which fields are non-empty. The equipment
 * layout is made visible on every bind.
 */
package com.alnolin.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

/**
 * 运动记录
 */

public class SportRecordAdapter extends LoadMoreAdapter {

    public SportRecordAdapter(Context context){
        super(context, R.layout.adapter_sport_record);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.getView(R.id.line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holder.setText(R.id.time, MapUtils.getString(map, "record_time"));
        holder.setText(R.id.titleTv, MapUtils.getString(map, "equ_name"));
        ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "equ_pic"), (ImageView) holder.getView(R.id.picIv));
        holder.setText(R.id.dayKacl, MapUtils.getString(map, "calorie") + "kcal");
        holder.setText(R.id.dayTime, CommonUtils.formatDurationFull(NumberUtils.toInt(MapUtils.getString(map, "duration_time"))));
        // Distance and speed take priority, but both must be non-empty; if only one is present,
        // the check falls through to the weight branch.
        if(!TextUtils.isEmpty(MapUtils.getString(map, "distance")) && !TextUtils.isEmpty(MapUtils.getString(map, "avg_speed"))){
            holder.setVisible(R.id.distanceTv, true);
            holder.setVisible(R.id.speedTv, true);
            holder.setVisible(R.id.distanceIv, true);
            holder.setVisible(R.id.speedIv, true);
            // distance is divided by 1000 before formatting; for example, "2500" gives 2.5 and a
            // km label.
            holder.setText(R.id.distanceTv, NumberUtils.formatNumber(NumberUtils.toFloat(MapUtils.getString(map, "distance"))/1000) + "km");
            // avg_speed is read as an integer and divided by 10; for example, "75" gives 7.5 and
            // the text "7.5km/h".
            holder.setText(R.id.speedTv  , NumberUtils.toInt(MapUtils.getString(map, "avg_speed")) / 10.0F + "km/h");
            holder.setImageResource(R.id.distanceIv,R.drawable.icon_home_distance);
            holder.setImageResource(R.id.speedIv, R.drawable.icon_home_speed);
        }else if(!TextUtils.isEmpty(MapUtils.getString(map, "avg_weight")) && !TextUtils.isEmpty(MapUtils.getString(map, "numbers"))){
            holder.setVisible(R.id.distanceTv, true);
            holder.setVisible(R.id.speedTv, true);
            holder.setVisible(R.id.distanceIv, true);
            holder.setVisible(R.id.speedIv, true);
            holder.setText(R.id.distanceTv, MapUtils.getString(map, "avg_weight") + "kg");
            holder.setText(R.id.speedTv, MapUtils.getString(map, "numbers") + "次");
            holder.setImageResource(R.id.distanceIv, R.drawable.icon_home_weight);
            holder.setImageResource(R.id.speedIv, R.drawable.icon_home_num);
        }else{
            holder.setVisible(R.id.distanceTv, false);
            holder.setVisible(R.id.speedTv, false);
            holder.setVisible(R.id.distanceIv, false);
            holder.setVisible(R.id.speedIv, false);
        }
        // Always made visible, whatever branch ran above.
        holder.setVisible(R.id.equLayou,true);
    }

}
