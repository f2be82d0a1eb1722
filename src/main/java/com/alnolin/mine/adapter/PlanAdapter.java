/*
 * Binds the user's training plans: banner, name, length in days, progress from complete_rate,
 * start time and a status label. Tapping a row opens a training detail activity found by class
 * name. It hands that activity the whole plan map and expects a result under request code 256.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的计划
 */

public class PlanAdapter extends BaseFooterAdapter {
    private Activity activity;
    public PlanAdapter(Activity context){
        super(context, R.layout.adapter_plan);
        this.activity = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map, "banner_pic"), (ImageView) holder.getView(R.id.bgIv));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "train_name"));
        holder.setText(R.id.timeTv, MapUtils.getString(map, "train_days") + "天");
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.seekBar);
        // An empty or missing complete_rate sets progress to 0 explicitly instead of parsing it.
        if(TextUtils.isEmpty(MapUtils.getString(map, "complete_rate")))
            progressBar.setProgress(0);
        else
            progressBar.setProgress(NumberUtils.toInt(MapUtils.getString(map, "complete_rate")));
        holder.setText(R.id.startTime,MapUtils.getString(map,"start_time"));
        // This is an exact text match: only the string "1000" selects PlanAdapter_text1 and its
        // colour, while "999", "1000.0" or empty select PlanAdapter_text2.
        if("1000".equals(MapUtils.getString(map, "complete_rate"))){
            holder.setText(R.id.typetV, activity.getString(R.string.PlanAdapter_text1));
            holder.setTextColor(R.id.typetV, Color.parseColor("#20FFCD"));
        }
        else {
            holder.setText(R.id.typetV, activity.getString(R.string.PlanAdapter_text2));
            holder.setTextColor(R.id.typetV, Color.parseColor("#E7AF10"));
        }
        holder.setOnClickListener(R.id.itemView, v->{
            //跳到自己详情界面
            try {
                Intent intent = new Intent(activity, Class.forName("com.alnolin.train.activity.MyTrainDetailActivity"));
                // The map must be a HashMap at run time for this cast to succeed.
                intent.putExtra("intent_bean", (HashMap<String, Object>) map);
                // The result comes back to the Activity given to the constructor, whose
                // onActivityResult must check request code 256.
                activity.startActivityForResult(intent, 256);
            } catch (ClassNotFoundException e) {
                // A missing detail class surfaces as an unchecked exception thrown from the click
                // handler.
                throw new NullPointerException("Can not find LoginActivity");
            }
        });
    }
}
