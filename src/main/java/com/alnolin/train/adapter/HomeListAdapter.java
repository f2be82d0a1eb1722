/*
 * Renders the home activity feed. Each map item is drawn as one of three layouts chosen by its
 * type field, and tapping the row opens a detail screen for the same type. Type "0" shows an
 * equipment session with aerobic stats, strength stats or neither. Type "1" shows an expert entry,
 * and every other type is drawn as an outdoor run, walk or ride. Each branch sets visibility for
 * all of headIcon, picIv, mapIv, equLayou, runView and descTv, so a recycled row does not keep
 * another type's layout.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.alnolin.train.activity.ExpertAdviceActivity;
import com.alnolin.train.activity.RunEndActivity;
import com.alnolin.train.activity.SprotsDetailActivity;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import app.text.TextBuilder;

import java.util.HashMap;
import java.util.Map;

public class HomeListAdapter extends LoadMoreAdapter {


    public HomeListAdapter(Context context) {
        super(context, R.layout.adapter_home_list);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object itemData, int position) {
        // finallyView is shown only on the row at the last index of getAllData(); with 10 items,
        // that is position 9.
        final Map<?, ?> map = (Map<?, ?>) itemData;
        //最后一条数据显示
        holder.setVisible(R.id.finallyView, position == getAllData().size() - 1);
        //时间
        holder.setText(R.id.time, MapUtils.getString(map, "record_time"));

        // Type is compared as a string, so a missing or unknown type falls through to the outdoor
        // branch and is titled 户外骑行.
        if ("0".equals(MapUtils.getString(map, "type"))) {//健身器材
            holder.setVisible(R.id.headIcon, false);
            holder.setVisible(R.id.picIv, true);
            holder.setVisible(R.id.mapIv, false);
            holder.setImageResource(R.id.typeIv, R.drawable.home_exercise);
            holder.setText(R.id.titleTv, MapUtils.getString(map, "equ_name"));
            TextBuilder.setTextWithSuffix(map, "calorie", new StringBuilder(), "kcal", holder, R.id.dayKacl);
            holder.setText(R.id.dayTime, CommonUtils.formatDurationFull(NumberUtils.toInt(MapUtils.getString(map, "duration_time"))));
            ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "equ_pic"), (ImageView) holder.getView(R.id.picIv));

            //器材运动
            holder.setVisible(R.id.equLayou, true);
            holder.setVisible(R.id.runView, false);


            //有氧运动 vs 力量训练
            if((!TextUtils.isEmpty(MapUtils.getString(map, "distance")) && !TextUtils.isEmpty(MapUtils.getString(map, "avg_speed"))) ||
                    (!TextUtils.isEmpty(MapUtils.getString(map, "avg_weight")) && !TextUtils.isEmpty(MapUtils.getString(map, "numbers")))){
                //有氧运动
                if(!TextUtils.isEmpty(MapUtils.getString(map, "distance")) && !TextUtils.isEmpty(MapUtils.getString(map, "avg_speed"))){
                    // The aerobic pair wins when both pairs are present, because it is tested
                    // first. distance is divided by 1000 before formatting, so "2500" gives 2.5
                    // and then km. avg_speed is in tenths, so "125" shows 12.5km/h.
                    holder.setText(R.id.distanceTv, NumberUtils.format(NumberUtils.toFloat(MapUtils.getString(map, "distance"))/1000F) + "km");
                    holder.setText(R.id.speedTv, NumberUtils.toInt(MapUtils.getString(map, "avg_speed"))/10F + "km/h");
                    holder.setImageResource(R.id.distanceIv, R.drawable.icon_home_distance);
                    holder.setImageResource(R.id.speedIv, R.drawable.icon_home_speed);
                }else{//力量训练
                    // avg_weight uses integer division by 1000, so "2500" shows 2kg and any value
                    // below 1000 shows 0kg. numbers gets a 次 suffix.
                    holder.setText(R.id.distanceTv, NumberUtils.toInt(MapUtils.getString(map, "avg_weight"))/1000 + "kg");
                    TextBuilder.setTextWithSuffix(map, "numbers", new StringBuilder(), "次", holder, R.id.speedTv);
                    holder.setImageResource(R.id.distanceIv, R.drawable.icon_home_weight);
                    holder.setImageResource(R.id.speedIv, R.drawable.icon_home_num);
                }
                holder.setVisible(R.id.distanceTv, true);
                holder.setVisible(R.id.speedTv, true);
                holder.setVisible(R.id.distanceIv, true);
                holder.setVisible(R.id.speedIv, true);
            }else{
                // With neither pair complete, for example distance set but avg_speed empty, all
                // four stat views are hidden.
                holder.setVisible(R.id.distanceTv, false);
                holder.setVisible(R.id.speedTv, false);
                holder.setVisible(R.id.distanceIv, false);
                holder.setVisible(R.id.speedIv, false);
            }
            // descTv is shown only by the expert branch.
            holder.setVisible(R.id.descTv, false);

        } else if ("1".equals(MapUtils.getString(map, "type"))) {
            //私人健身
            holder.setVisible(R.id.headIcon, true);
            holder.setVisible(R.id.picIv, false);
            holder.setVisible(R.id.mapIv, false);
            holder.setImageResource(R.id.typeIv, R.drawable.icon_home_expert);
            holder.setVisible(R.id.equLayou, false);
            holder.setVisible(R.id.runView, false);
            holder.setVisible(R.id.descTv, true);

            holder.setText(R.id.titleTv, MapUtils.getString(map, "expert_name"));
            holder.setText(R.id.descTv, MapUtils.getString(map, "expert_desc"));
            ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "expert_iconurl"), (ImageView) holder.getView(R.id.headIcon));
        }else{//户外跑步，户外步行，户外骑行
            holder.setVisible(R.id.equLayou, false);
            holder.setVisible(R.id.runView, true);
            holder.setVisible(R.id.descTv, false);
            holder.setVisible(R.id.headIcon, false);
            holder.setVisible(R.id.picIv, false);
            holder.setVisible(R.id.mapIv, true);

            // Type "2" is titled 户外跑步 and "3" 户外步行; any other value reaching this branch is titled
            // 户外骑行.
            holder.setText(R.id.titleTv, "2".equals(MapUtils.getString(map, "type"))?"户外跑步":"3".equals(MapUtils.getString(map, "type"))?"户外步行":"户外骑行");
            holder.setImageResource(R.id.typeIv, R.drawable.home_exercise);
            ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "pic_url"), (ImageView) holder.getView(R.id.mapIv));
            // distance is divided by 1000 as in the equipment branch, but without a unit suffix.
            // The next line turns avg_speed, in tenths of km/h, into seconds per km: "100" is 10
            // km/h, and 3600/10 gives 360. An avg_speed that parses to 0 makes the float division
            // Infinity, which the int cast turns into Integer.MAX_VALUE.
            holder.setText(R.id.runDistanceTv, NumberUtils.format(NumberUtils.toFloat(MapUtils.getString(map, "distance"))/1000F));
            //速度已经换算成配速了
            holder.setText(R.id.runSpeedTv, CommonUtils.formatDurationQuoted((int) (3600F/ (NumberUtils.toInt(MapUtils.getString(map, "avg_speed")) / 10F))));
            // calorie is shown raw here, without the kcal suffix used on equipment rows.
            holder.setText(R.id.runCalorieTv, MapUtils.getString(map, "calorie"));
            holder.setText(R.id.runTimeTv,CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(map, "duration_time"))));
        }

        // The tap uses the same type split as the layout: "0" opens SprotsDetailActivity, "1"
        // opens ExpertAdviceActivity, and anything else opens RunEndActivity. The map goes out as
        // intent_bean, so each item must really be a HashMap for the cast to succeed.
        holder.setOnClickListener(R.id.root, v -> {
            //跳转详情
            if ("0".equals(MapUtils.getString(map, "type"))) {
                context.startActivity(new Intent(context, SprotsDetailActivity.class).putExtra("intent_bean", (HashMap<String, Object>) map));
            } else if ("1".equals(MapUtils.getString(map, "type"))) {
                context.startActivity(new Intent(context, ExpertAdviceActivity.class).putExtra("intent_bean", (HashMap<String, Object>) map));

            }else{
                context.startActivity(new Intent(context, RunEndActivity.class).putExtra("intent_bean", (HashMap<String, Object>) map));
            }
        });
    }
}
