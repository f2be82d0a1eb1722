/*
 * Shows users' recent outdoor workouts with head image, name, workout type, duration, calories and
 * distance. Tapping the head image opens the user's homepage or coach homepage.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

public class RecentRunAdapter extends BaseFooterAdapter {
    private Context mContext;

    public RecentRunAdapter(Context context) {
        super(context, R.layout.adapter_recently_run);
        mContext = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        ImageLoader.loadDefaultImage(mContext, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));

        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        // type "4" is labelled outdoor cycling and "3" outdoor walking; any other value, a missing
        // one included, is labelled outdoor running.
        if ("4".equals(MapUtils.getString(map, "type"))) {
            holder.setText(R.id.typeTv, "户外骑行");
        } else if ("3".equals(MapUtils.getString(map, "type"))) {
            holder.setText(R.id.typeTv, "户外步行");
        } else {
            holder.setText(R.id.typeTv, "户外跑步");
        }
        // duration_time is treated as a count of seconds.
        holder.setText(R.id.timeTv, CommonUtils.formatSeconds(NumberUtils.toInt(MapUtils.getString(map, "duration_time"))));
        holder.setText(R.id.calorieTv, MapUtils.getString(map, "calorie") + "kcal");
        // distance is divided by 1000 before formatting, so 5230 becomes 5.23 and is shown with a
        // km suffix.
        holder.setText(R.id.distanceTv, NumberUtils.formatDecimal(NumberUtils.toFloat(MapUtils.getString(map, "distance")) / 1000f) + "km");

        // Coach accounts (istrainer "1") open CoachHomepageActivity and all others open
        // HomepageActivity, both with user_id. The classes are loaded by name, and a missing class
        // makes the tap throw a NullPointerException.
        holder.setOnClickListener(com.alnolin.commonbase.R.id.headIcon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(MapUtils.getString(map, "istrainer"))) {
                    try {
                        mContext.startActivity(new Intent(mContext, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity"))
                                .putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                } else {
                    try {
                        mContext.startActivity(new Intent(mContext, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity"))
                                .putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
            }
        });


    }

}
