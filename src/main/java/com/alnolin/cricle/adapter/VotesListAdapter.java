/*
 * Lists users with avatar, name and follow button. Each row binds from a map. The follow callback
 * flips the map's isfollow and rebinds the row through replaceItem. The avatar opens the coach or
 * regular homepage depending on istrainer.
 */
package com.alnolin.cricle.adapter;

import android.content.Context;
import android.content.Intent;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.widget.FollowButtom;
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

import java.util.Map;

public class VotesListAdapter extends BaseFooterAdapter {
    public VotesListAdapter(Context context) {
        super(context, R.layout.adapter_votes_list);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map<String,Object> map = (Map<String, Object>) item;

        CircleImageView headIcon=(CircleImageView)holder.getView(R.id.headIcon);
        // The avatar is loaded from icon_url through the head-image loader into the circular view.
        ImageLoader.loadHeadImage(context, MapUtils.getString(map,"icon_url"),headIcon);

        holder.setText(R.id.nameTv,MapUtils.getString(map,"username"));

        FollowButtom followButtom =(FollowButtom) holder.getView(R.id.attentionBtn);
        // The button acts on the row's user_id. Its callback flips isfollow between "1" and "0" in
        // the same map, then passes the map to replaceItem as both old and new item so the row
        // redraws. The redraw sets the button from the flipped value at the end of convert.
        followButtom.setTarget("Follow", MapUtils.getString(map, "user_id"), () -> {
            if("1".equals(MapUtils.getString(map, "isfollow"))){
                map.put("isfollow","0");
            }else{
                map.put("isfollow","1");
            }
            replaceItem(map, map);
        });


        holder.setOnClickListener(R.id.headIcon,v -> {
            // An istrainer of "1" opens the coach homepage, anything else the regular one. Both
            // are looked up by class name, and the user_id is passed under "intent_string". A
            // ClassNotFoundException is rethrown as a NullPointerException.
            if("1".equals(MapUtils.getString(map, "istrainer"))){
                try {
                    context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }else{
                try {
                    context.startActivity(new Intent(context
                            , Class.forName("com.alnolin.mine.ui.activity.HomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            }
        });

        // Only "1" shows the followed state. Any other value, including a missing one, shows not
        // followed.
        if("1".equals(MapUtils.getString(map,"isfollow"))){
            followButtom.setFollowState(true);
        }else{
            followButtom.setFollowState(false);
        }

    }
}
