/*
 * Shows notifications with avatar, title, name text and time, plus an unread marker driven by
 * status. Tapping a row opens NotificationDetailActivity with mt_id and makes the marker invisible
 * at once.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.NotificationDetailActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

/**
 * 通知消息Adapter
 */

public class NotificationAdapter extends BaseFooterAdapter {
    private Activity activity;
    public NotificationAdapter(Activity context){
        super(context, R.layout.adapter_notification);
        this.activity = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map map = (Map) item;
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.titleTv, MapUtils.getString(map, "title"));
        holder.setText(R.id.contentTv, MapUtils.getString(map, "name"));
        holder.setText(R.id.timeTv, MapUtils.getString(map, "create_time"));
        holder.setOnClickListener(R.id.layout, view->{
            //通知消息
            Intent intent = new Intent(activity, NotificationDetailActivity.class);
            intent.putExtra("intent_string",MapUtils.getString(map,"mt_id"));
            activity.startActivity(intent);
            // Only the view changes; the map's status is untouched, so when this row is bound
            // again the marker follows status once more.
            holder.setInvisible(R.id.unread_num, true);
        });
        // Status "0" calls setInvisible with false, and any other value, including a missing one,
        // passes true. Both branches are set because holders are reused.
        if("0".equals(MapUtils.getString(map, "status"))){
            holder.setInvisible(R.id.unread_num, false);
        }else{
            holder.setInvisible(R.id.unread_num, true);
        }
    }
}
