/*
 * Binds each group row from a map, with cover, name and member count in the older layout. Rows
 * whose "ismember" is "1" open the group chat through ChatLiveActivity. Every other row opens
 * AddGroupActivity with the group id and the row map, from both the row and its join button.
 */
package com.alnolin.cricle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.cricle.R;
import com.alnolin.cricle.activity.AddGroupActivity;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.tencent.imsdk.TIMConversationType;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.HashMap;
import java.util.Map;

public class OldGroupAdapter extends LoadMoreAdapter {
    private Activity activity;
    public OldGroupAdapter(Activity activity) {
        super( activity, R.layout.adapter_group_old );
        this.activity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map<String,Object> map = (Map<String, Object>) item;
        ImageLoader.loadHeadImage( activity, MapUtils.getString(map,"cover_pic"),(ImageView)holder.getView( R.id.headIcon ) );
        holder.setText( R.id.titleTv, MapUtils.getString(map,"room_name") );
        holder.setText( R.id.contentTv, MapUtils.getString(map,"people_count") + "人" );
        if("1".equals(MapUtils.getString(map, "ismember"))){
            holder.setOnClickListener( R.id.layout, v -> ChatLiveActivity.navToChat( activity,  MapUtils.getString(map,"group_id"),TIMConversationType.Group,  MapUtils.getString(map,"room_name") ,MapUtils.getString(map,"cover_pic") ));
        }else{
            holder.setOnClickListener( R.id.layout, v -> {
                Intent intent = new Intent( activity, AddGroupActivity.class );
                intent.putExtra( "intent_string", MapUtils.getString(map,"group_id") );
                // Cast to HashMap so that the map goes as a Serializable extra.
                intent.putExtra( "intent_bean",(HashMap)map);
                activity.startActivity( intent );
            } );
            // The join button gets the same action as the row itself.
            holder.setOnClickListener( R.id.addTv, v -> {
                Intent intent = new Intent( activity, AddGroupActivity.class );
                intent.putExtra( "intent_string", MapUtils.getString(map,"group_id") );
                intent.putExtra( "intent_bean",(HashMap)map);
                activity.startActivity( intent );
            } );
        }
        holder.setVisible(R.id.liveTv,"1".equals(MapUtils.getString(map,"isbroadcast")));
        // The join button shows only when "ismember" is "0". A row with any value other than "1"
        // or "0" still opens AddGroupActivity on tap but hides the button.
        holder.setVisible(R.id.addTv,"0".equals(MapUtils.getString(map,"ismember")));
    }
}
