/*
 * Shows training invitations, each with a banner, training name, length in days, inviter name and
 * inviter icon. Tapping an invitation opens the training detail screen.
 */
package com.alnolin.train.adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.train.R;
import com.alnolin.train.activity.MyTrainDetailActivity;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class InviteTrainAdapter extends LoadMoreAdapter
{

    private Context context;

    public InviteTrainAdapter(Context context)
    {
        super(context, R.layout.layout_invite_train);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object object, int position)
    {
        final Map map = (Map) object;
        ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "banner_pic"), (ImageView) holder.getView(R.id.bgIv));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "train_name"));
        // The day count and the inviter name are each followed by a fixed string resource, so the
        // suffix text comes from resources rather than from the row.
        holder.setText(R.id.timeTv, MapUtils.getString(map, "train_days") + context.getString(R.string.MyTrainDetailActivity_text9));
        holder.setText(R.id.numTv, MapUtils.getString(map, "username") + context.getString(R.string.InviteTrainAdapter_text1));
        ImageLoader.loadDefaultImage(context, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setOnClickListener(R.id.inviteLayout, view -> {
            Intent intent = new Intent(context, MyTrainDetailActivity.class);
            // The whole row map travels as "intent_bean" and must be a HashMap for this cast to
            // succeed. "intent_boolean" is passed as true to the detail screen.
            intent.putExtra("intent_bean", (HashMap) map);
            intent.putExtra("intent_boolean", true);
            context.startActivity(intent);
        });
    }
}
