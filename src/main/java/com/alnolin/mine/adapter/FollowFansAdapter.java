/*
 * Binds follower or following user maps to rows with an avatar, a name and a follow button, and
 * keeps each map's isfollow flag in step with the button. setTarget receives "Follow", the row's
 * user_id and a callback. The callback flips isfollow between "1" and "0" and hands the edited map
 * to replaceItem. Tapping the avatar opens the coach homepage for trainers and the ordinary
 * homepage for everyone else.
 */
package com.alnolin.mine.adapter;

import android.content.Context;
import android.content.Intent;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.widget.FollowButtom;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

public class FollowFansAdapter extends BaseFooterAdapter
{

    private Context context;
    
    public FollowFansAdapter(Context context)
    {
        super(context, R.layout.adapter_follow_fans);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String,Object> map = (Map<String, Object>) item;
        CircleImageView headIv = (CircleImageView) holder.getView(R.id.headIcon);
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), headIv);
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        FollowButtom attentionBtn = (FollowButtom) holder.getView(R.id.attentionBtn);
        attentionBtn.setTarget("Follow", MapUtils.getString(map, "user_id"), () -> {
            if("1".equals(MapUtils.getString(map, "isfollow")))
            {
                // Any value other than "1" becomes "1", so after one toggle the flag is always "0"
                // or "1".
                map.put("isfollow", "0");
            }
            else
            {
                map.put("isfollow", "1");
            }
            // The map is edited in place and then passed as both the old and the new item, so the
            // adapter's entry stays the same object.
            replaceItem(map, map);
        });
        // The button state is set on every bind, because a recycled row may still show another
        // user's state.
        if("1".equals(MapUtils.getString(map, "isfollow")))
        {
            attentionBtn.setFollowState(true);
        }
        else
        {
            attentionBtn.setFollowState(false);
        }
        
        holder.setOnClickListener(R.id.headIcon, (view) -> {
            // istrainer "1" picks CoachHomepageActivity and any other value picks
            // HomepageActivity. Both are resolved by name and receive user_id as intent_string.
            if("1".equals(MapUtils.getString(map, "istrainer")))
            {
                try
                {
                    context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                }
                catch (ClassNotFoundException e)
                {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }
            else
            {
                try
                {
                    context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                }
                catch (ClassNotFoundException e)
                {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }
           
        });
    }

}
