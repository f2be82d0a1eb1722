/*
 * Renders one row per student workout record: avatar, equipment picture and name, record time,
 * calories and formatted duration. Below that, one pair of text and icon slots is reused for
 * whichever metrics the record carries. Distance and average speed come first, then average weight
 * and repetition count; if neither pair is present, the slots are hidden. Because holders are
 * recycled, every branch sets visibility explicitly, so a row never keeps the metrics of a
 * previous item.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

/**
 * 学员运动状态适配器
 */
public class StudentStatusAdapter extends LoadMoreAdapter {

    private Activity activity;

    public StudentStatusAdapter(Activity activity) {
        super(activity, R.layout.adapter_student_status);
        this.activity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map map = (Map) item;
        holder.getView(R.id.line).setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 支持虚线
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map, "equ_pic"), (ImageView) holder.getView(R.id.typeIv));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        holder.setText(R.id.timeTv, MapUtils.getString(map, "record_time"));
        holder.setText(R.id.equNameTv, "器械：" + MapUtils.getString(map, "equ_name"));
        holder.setText(R.id.dayKacl, MapUtils.getString(map, "calorie") + "kcal");
        holder.setText(R.id.dayTime, CommonUtils.formatDurationFull(NumberUtils.parseInt(MapUtils.getString(map, "duration_time"))));

        // Distance and speed win whenever both strings are non-empty, even if weight and count are
        // also present. If either field is empty, the next branch is tried.
        if (!TextUtils.isEmpty(MapUtils.getString(map, "distance")) && !TextUtils.isEmpty(MapUtils.getString(map, "avg_speed"))) {
            holder.setVisible(R.id.distanceTv, true);
            holder.setVisible(R.id.speedTv, true);
            holder.setVisible(R.id.distanceIv, true);
            holder.setVisible(R.id.speedIv, true);
            // distance is divided by 1000 before formatting, so "2500" becomes 2.5 and is shown
            // with a km suffix; the raw value is treated as metres.
            holder.setText(R.id.distanceTv, NumberUtils.formatFloat(NumberUtils.parseFloat(MapUtils.getString(map, "distance")) / 1000) + "km");
            // avg_speed is parsed as an int and divided by 10f, so "85" is shown as 8.5km/h.
            holder.setText(R.id.speedTv, NumberUtils.parseInt(MapUtils.getString(map, "avg_speed")) / 10f + "km/h");
            // The icons are set again because the same image views show the weight and count icons
            // in the other branch.
            holder.setImageResource(R.id.distanceIv, R.drawable.icon_home_distance);
            holder.setImageResource(R.id.speedIv, R.drawable.icon_home_speed);

        } else if (!TextUtils.isEmpty(MapUtils.getString(map, "avg_weight")) && !TextUtils.isEmpty(MapUtils.getString(map, "numbers"))) {
            holder.setVisible(R.id.distanceTv, true);
            holder.setVisible(R.id.speedTv, true);
            holder.setVisible(R.id.distanceIv, true);
            holder.setVisible(R.id.speedIv, true);
            holder.setText(R.id.distanceTv, MapUtils.getString(map, "avg_weight") + "kg");
            holder.setText(R.id.speedTv, MapUtils.getString(map, "numbers") + "次");
            holder.setImageResource(R.id.distanceIv, R.drawable.icon_home_weight);
            holder.setImageResource(R.id.speedIv, R.drawable.icon_home_num);

        } else {
            // All four views must be hidden so a recycled holder does not show metrics left over
            // from another record.
            holder.setVisible(R.id.distanceTv, false);
            holder.setVisible(R.id.speedTv, false);
            holder.setVisible(R.id.distanceIv, false);
            holder.setVisible(R.id.speedIv, false);
        }
    }

}
