/*
 * Binds each challenge participant row from a map: avatar, a failure marker, name, completion
 * progress, rank and calorie total. Tapping the avatar opens that user's profile. The rank comes
 * from the row position, so the order of the supplied list is the ranking.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

public class ChallengeMemberAdapter extends LoadMoreAdapter
{

    private Context context;

    public ChallengeMemberAdapter(Context context)
    {
        super(context,R.layout.adapter_my_challenge_perpeo);
        this.context=context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object object, int position)
    {
        final Map map=(Map)object;
        CircleImageView imageView= (CircleImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context,MapUtils.getString(map,"icon_url"), imageView);
        // Only a challenge_fail of exactly "0" hides the marker and its label; any other value,
        // including a missing one, shows them.
        if("0".equals(MapUtils.getString(map,"challenge_fail")))
        {
            holder.setVisible(R.id.headIconTm,false);
            holder.setVisible(R.id.tvNo,false);

        }
        else
        {
            holder.setVisible(R.id.headIconTm,true);
            holder.setVisible(R.id.tvNo,true);
        }
        holder.setText(R.id.nameTv,MapUtils.getString(map,"username"));
        ProgressBar progressBar= (ProgressBar) holder.getView(R.id.seekBar);
        // The bar takes complete_rate unscaled, while the label divides it by ten. For example, a
        // rate of 500 sets progress 500, and the label shows 50 as formatted by NumberUtils,
        // followed by "%".
        if(TextUtils.isEmpty(MapUtils.getString(map,"complete_rate")))
            progressBar.setProgress(0);
        else
        progressBar.setProgress(NumberUtils.parseNumber(MapUtils.getString(map,"complete_rate")));
        holder.setText(R.id.seekBarTv,NumberUtils.formatNumber(Float.valueOf(NumberUtils.parseNumber(MapUtils.getString(map,"complete_rate"))/10f))+"%");
        // position is zero-based, so the first row shows 1.
        holder.setText(R.id.numTv,(position+1)+"");
        holder.setText(R.id.kcalTv,MapUtils.getString(map,"user_total_calorie"));
        holder.setOnClickListener(R.id.headIcon, view -> {
            // An istrainer of "1" opens the coach homepage, and every other value opens the plain
            // homepage; both receive user_id under "intent_string". The activity classes are
            // looked up by name at tap time, and a failed lookup is rethrown as an unchecked
            // exception.
            if("1".equals(MapUtils.getString(map,"istrainer")))
            {
                try {
                    context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string", MapUtils.getString(map,"user_id")));
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }
            else {
                try {
                    context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity")).putExtra("intent_string", MapUtils.getString(map,"user_id")));
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }
        });
    }


}
