/*
 * Lays out friends as equal square avatar cells, six across the screen width. Tapping an avatar
 * opens that friend's profile, unless the friend is the signed-in user.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

public class FriendTrainAdapter extends LoadMoreAdapter
{
    /**
     * One LayoutParams instance is shared by every item view. Its side is the screen width minus
     * CommonUtils.dpToPxStatic(20), divided by six; for example, a 1080px width and a 60px result
     * give 170px cells.
     */
    RelativeLayout.LayoutParams itemLayoutParams;
    public FriendTrainAdapter(Context context)
    {
        super(context, R.layout.adapter_train_friend);
        itemLayoutParams = new RelativeLayout.LayoutParams((context.getResources().getDisplayMetrics().widthPixels- CommonUtils.dpToPxStatic(20.0F))/6, (context.getResources().getDisplayMetrics().widthPixels-CommonUtils.dpToPxStatic(20.0F))/6);
    }

    protected void bindFriend(CommonViewHolder holder, Map map)
    {
        holder.getItemView().setLayoutParams(itemLayoutParams);
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIv));
        holder.setOnClickListener(R.id.headIv, view -> {
            // no profile page for the current user
            if(!LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map,"user_id")))
            {
                // Trainers open the coach homepage and everyone else the plain homepage, each
                // given user_id as "intent_string". The classes are resolved by name at tap time,
                // and a failed lookup is rethrown as an unchecked exception.
                if("1".equals(MapUtils.getString(map,"istrainer")))
                {
                    try {
                        context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
                else
                {
                    try {
                        context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity")).putExtra("intent_string", MapUtils.getString(map, "user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
            }
        });
    }

    @Override
    protected void convert(CommonViewHolder holder, Object object, int position)
    {
        // convert only casts the row to a Map and delegates to the protected bindFriend, which
        // uses the context inherited from LoadMoreAdapter.
        bindFriend(holder, (Map)object);
    }
}
