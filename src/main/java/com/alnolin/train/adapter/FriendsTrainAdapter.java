/*
 * Binds each friend row of a load-more list from a map: the avatar, the name, a progress bar
 * filled from complete_rate, and a status overlay. A tap on the avatar opens a coach or a member
 * homepage, chosen by the istrainer flag, and passes user_id under the intent_string extra.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

public class FriendsTrainAdapter extends LoadMoreAdapter{
    /**
     * Kept for image loading and for starting activities from the avatar click listener.
     */
    private Context context;
    public FriendsTrainAdapter(Context context) {
        super(context, R.layout.adapter_friends_train);
        this.context = context;
    }
    @Override
    protected void convert(CommonViewHolder holder, Object itemData, final int position) {
        final Map<?,?> map = (Map<?,?>)itemData;

        CircleImageView headIcon = (CircleImageView)holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context, MapUtils.getString(map,"icon_url"),headIcon);

        holder.setText(R.id.nameTv,MapUtils.getString(map,"username"));
        ProgressBar seekBar = (ProgressBar)holder.getView(R.id.seekBar);
        // An empty complete_rate resets the bar to 0, so a recycled row does not keep the previous
        // friend's progress. Otherwise the string is parsed, so "45" sets 45.
        if(TextUtils.isEmpty(MapUtils.getString(map, "complete_rate"))){
            seekBar.setProgress(0);
        }else{
            seekBar.setProgress(NumberUtils.toInt(MapUtils.getString(map, "complete_rate")));
        }

        // Status "1" hides the overlay and label. "0" shows them with 邀请中, and any other value,
        // including empty, shows 未参与.
        if("1".equals(MapUtils.getString(map, "status"))){
            holder.setVisible(R.id.headIconTm,false);
            holder.setVisible(R.id.tvNo,false);
        }else{
            holder.setVisible(R.id.headIconTm,true);
            holder.setVisible(R.id.tvNo,true);
            holder.setText(R.id.tvNo,"0".equals(MapUtils.getString(map, "status"))?"邀请中":"未参与");
        }

        //查看教练和学员主页
        holder.setOnClickListener(R.id.headIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("1".equals(MapUtils.getString(map, "istrainer"))){
                    // Target classes are looked up by name at runtime. A class missing from the
                    // app therefore surfaces only when the avatar is tapped, as the exception
                    // thrown in the catch.
                    try {
                        context.startActivity(new Intent(context,Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string",MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }else{
                    try {
                        context.startActivity(new Intent(context,Class.forName("com.alnolin.mine.ui.activity.HomepageActivity")).putExtra("intent_string",MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }

                }

            }
        });
    }
}
