/*
 * Lists leaderboard entries with avatar, rank number, name and calories, and highlights the first
 * row. Tapping an avatar opens the coach homepage when istrainer is "1" and the ordinary user
 * homepage otherwise, both keyed by user_id.
 */
package com.alnolin.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.CoachHomepageActivity;
import com.alnolin.mine.ui.activity.HomepageActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

/**
 * 排行榜
 */

public class RankingAdapter extends LoadMoreAdapter {
    private Context context;
    public RankingAdapter(Context context){
        super(context, R.layout.adapter_ranking);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, final Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        CircleImageView headIcon = (CircleImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), headIcon);
        // The addition happens before conversion to text, so position 0 shows "4" and position 5
        // shows "9"; ranks shown in this list start at 4.
        holder.setText(R.id.numTv, position + 4+"");
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        ((TextView) holder.getView(R.id.kcalNum)).setText(MapUtils.getString(map, "calorie"));
        // Only position 0 gets the highlighted background and topView; the else branch resets both
        // for reused holders.
        if(position == 0){
            holder.setBackgroundRes(R.id.ivBg, R.drawable.shape_ranking_adapter_bg);
            holder.setVisible(R.id.topView, true);
        }else {
            holder.setBackgroundRes(R.id.ivBg, R.drawable.shape_ranking_adapter_w_bg);
            holder.setVisible(R.id.topView, false);
        }
        headIcon.setOnClickListener(v->{
            // A missing value or any value other than "1" falls through to HomepageActivity.
            if("1".equals(MapUtils.getString(map,"istrainer"))){
                context.startActivity(new Intent(context, CoachHomepageActivity.class).putExtra("intent_string", MapUtils.getString(map, "user_id")));
            }else {
                context.startActivity(new Intent(context, HomepageActivity.class).putExtra("intent_string", MapUtils.getString(map, "user_id")));
            }
        });

    }
}
