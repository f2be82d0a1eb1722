/*
 * Binds each group chat row from a map: cover, name, background, introduction, member count and a
 * live marker. viewType picks the mode: 2 treats every row as a joined group, and any other value
 * checks "ismember" per row. Joined rows open the group chat through ChatLiveActivity and may show
 * the last message and an unread badge. Other rows open AddGroupActivity to join.
 */
package com.alnolin.cricle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.cricle.R;
import com.alnolin.cricle.activity.AddGroupActivity;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.tencent.imsdk.TIMConversationType;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.HashMap;
import java.util.Map;

public class GroupAdapter extends LoadMoreAdapter {
    private Activity activity;
    /**
     * 2 means every row is a group the user is in; it is set once per adapter.
     */
    private int viewType;
    public GroupAdapter(Activity activity,int viewType) {
        super( activity, R.layout.adapter_group );
        this.activity = activity;
        this.viewType = viewType;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        Map<String,Object> map = (Map<String, Object>) item;
        ImageLoader.loadHeadImage( activity, MapUtils.getString(map,"cover_pic"),(ImageView)holder.getView( R.id.headIcon ) );
        holder.setText( R.id.titleTv, MapUtils.getString(map,"room_name") );
        ImageLoader.loadGroupItemImage( activity, MapUtils.getString(map,"background_url"),(ImageView)holder.getView( R.id.bgLayout ) );
        holder.setText( R.id.introductionTv, MapUtils.getString(map,"introduction") );
        holder.setText( R.id.contentTv, MapUtils.getString(map,"people_count") + "人" );
        if(viewType==2){
            holder.setOnClickListener( R.id.layout, v -> ChatLiveActivity.navToChat( activity,  MapUtils.getString(map,"group_id"), TIMConversationType.Group,  MapUtils.getString(map,"room_name") ,MapUtils.getString(map,"cover_pic")));
            holder.setText( R.id.addTv, "点击进入" );

            // Each branch sets both visibility states because holders are recycled, and a row
            // could otherwise keep the previous row's message view.
            if(TextUtils.isEmpty(MapUtils.getString(map, "lastMsg"))){
                holder.setVisible(R.id.msgTv,false);
            } else{
                holder.setVisible(R.id.msgTv,true);
                holder.setText(R.id.msgTv,MapUtils.getString(map,"lastMsg"));
            }
            // The badge shows the raw "unreadMessageNum" string and is hidden only when that
            // string is empty or "0"; unlike the other mode, there is no cap or background change.
            if(!"0".equals(MapUtils.getString(map, "unreadMessageNum"))&&!TextUtils.isEmpty(MapUtils.getString(map, "unreadMessageNum"))){
                holder.setVisible(R.id.unread_num,true);
                holder.setText( R.id.unread_num,MapUtils.getString(map, "unreadMessageNum"));
            }else{
                holder.setVisible(R.id.unread_num,false);
            }
        }else{
            if("1".equals(MapUtils.getString(map, "ismember"))){
                holder.setOnClickListener( R.id.layout, v -> ChatLiveActivity.navToChat( activity,  MapUtils.getString(map,"group_id"),TIMConversationType.Group,  MapUtils.getString(map,"room_name") ,MapUtils.getString(map,"cover_pic") ));
                holder.setText( R.id.addTv, "点击进入" );
                if(TextUtils.isEmpty(MapUtils.getString(map, "lastMsg"))){
                    holder.setVisible(R.id.msgTv,false);
                } else{
                    holder.setVisible(R.id.msgTv,true);
                    holder.setText(R.id.msgTv,MapUtils.getString(map,"lastMsg"));
                }
                holder.setText(R.id.msgTv,MapUtils.getString(map,"lastMsg"));
                // The unread count is parsed to a number, and 0 or less hides the badge.
                long unRead = NumberUtils.parseLong(MapUtils.getString(map, "unreadMessageNum"));
                if(unRead<=0){
                    holder.setVisible(R.id.unread_num,false);
                }else{
                    holder.setVisible(R.id.unread_num,true);
                    String content =String.valueOf(unRead);
                    // Counts from 1 to 99 use point1 and show the number. Above 99 (150, say), the
                    // text comes from the time_more string and the background is point2.
                    if(unRead < 10){
                        holder.setBackgroundRes(R.id.unread_num, com.tencent.qcloud.presentation.R.drawable.point1);
                    }else if(unRead > 99){
                        content = activity.getResources() .getString(com.tencent.qcloud.presentation.R.string.time_more);
                        holder.setBackgroundRes(R.id.unread_num,com.tencent.qcloud.presentation.R.drawable.point2 );
                    }else{
                        holder.setBackgroundRes(R.id.unread_num,com.tencent.qcloud.presentation.R.drawable.point1);
                    }
                    holder.setText( R.id.unread_num,content);
                }
            }else{
                holder.setOnClickListener( R.id.layout, v -> {
                    Intent intent = new Intent( activity, AddGroupActivity.class );
                    intent.putExtra( "intent_string", MapUtils.getString(map,"group_id") );
                    // The whole row map goes along as "intent_bean", cast to HashMap so that the
                    // Serializable overload of putExtra is used; "intent_string" holds the group
                    // id.
                    intent.putExtra( "intent_bean",(HashMap)map);
                    activity.startActivity( intent );
                } );
                holder.setText( R.id.addTv, "加入群聊" );
                // Non-members never see the last message or the unread badge.
                holder.setVisible(R.id.msgTv,false);
                holder.setVisible(R.id.unread_num,false);
            }
        }
        // Set for every row after both modes, so the live marker depends only on "isbroadcast"
        // being "1".
        holder.setVisible(R.id.liveTv,"1".equals(MapUtils.getString(map,"isbroadcast")));
    }
}
