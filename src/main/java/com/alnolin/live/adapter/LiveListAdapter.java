/*
 * Binds live-room maps to list cells and sends each tap to a matching screen. The isLive flag,
 * fixed at construction, separates the live list from the replay list. On the live list, the
 * status field and chat_group_id choose which badge is shown and where a tap leads. On the replay
 * list, statuses 1, 3 and 4 open the video player. On either list, any other status opens the
 * preview screen.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.live.R;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.alnolin.tlive.activity.ForeshowLiveActivity;
import com.alnolin.tlive.play.TCLivePlayerActivity;
import com.alnolin.tlive.play.TCVodPlayerActivity;
import com.tencent.imsdk.TIMConversationType;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

public class LiveListAdapter  extends LoadMoreAdapter {
    /**
     * Set once in the constructor; both convert and the click handler read it to choose layout and
     * destination.
     */
    private boolean isLive;
    public LiveListAdapter(Context context,boolean isLive) {
        super(context, R.layout.adapter_live_item);
        this.isLive=isLive;
    }

    @Override
    protected void convert(CommonViewHolder helper, Object item, int position) {
        Map data=(Map)item;
        helper.setText(R.id.numTv, MapUtils.getString(data,"view_count"));
        helper.setText(R.id.nameTv, MapUtils.getString(data,"username"));
        ImageLoader.loadLiveBackground(context, MapUtils.getString(data, "cover_pic"),(ImageView) helper.getView(R.id.coverIv));
        helper.setText(R.id.titleTv, MapUtils.getString(data, "title"));
        // Status "2" on the live list shows the top banner with begin_time and uses groupTv to
        // mark that a chat group exists. Other live statuses show the groupBtTv button instead,
        // when chat_group_id is non-empty. Every branch sets all three views so that recycled
        // cells carry no stale visibility.
        if (isLive && "2".equals(MapUtils.getString(data, "status"))){
            helper.setVisible(R.id.topView,true);
            helper.setText(R.id.startTime,MapUtils.getString(data, "begin_time"));
            helper.setVisible(R.id.groupBtTv,false);
            helper.setVisible(R.id.groupTv,!TextUtils.isEmpty(MapUtils.getString(data,"chat_group_id")));
        }else if (isLive){
            helper.setVisible(R.id.topView,false);
            helper.setVisible(R.id.groupBtTv,!TextUtils.isEmpty(MapUtils.getString(data,"chat_group_id")));
            helper.setVisible(R.id.groupTv,false);
        }else{
            helper.setVisible(R.id.topView,false);
            helper.setVisible(R.id.groupBtTv,false);
            helper.setVisible(R.id.groupTv,false);
        }
        helper.setOnClickListener(R.id.rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses "1", "3" and "4" lead to a player or chat. Any other value, "2"
                // included, falls to the preview screen in the else branch.
                if ("1".equals(MapUtils.getString(data,"status"))||"3".equals(MapUtils.getString(data,"status"))||"4".equals(MapUtils.getString(data,"status"))){
                    Intent intent;
                    if (isLive) {
                        // On the live list a non-empty chat group takes precedence over status. A
                        // user whose ismember is "0" opens the group join screen, and a member
                        // goes straight to the group chat. The return skips the shared extras
                        // below, because no player intent is built in this case.
                        if (!TextUtils.isEmpty(MapUtils.getString(data, "chat_group_id"))) {
                            if ("0".equals(MapUtils.getString(data, "ismember"))) {
                                try {
                                    // The join screen is resolved by class name at run time; if
                                    // that class cannot be loaded, the tap only prints a stack
                                    // trace and nothing opens.
                                    intent= new Intent(context, Class.forName("com.alnolin.cricle.activity.AddGroupActivity"));
                                    intent.putExtra("intent_string",MapUtils.getString(data, "chat_group_id"));
                                    context.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                ChatLiveActivity.navToChat(context, MapUtils.getString(data, "chat_group_id"), TIMConversationType.Group, MapUtils.getString(data, "room_name"), "");
                            }
                            return;
                        } else if ("1".equals(MapUtils.getString(data, "status"))) {
                            intent = new Intent(context, TCLivePlayerActivity.class);
                            intent.putExtra("play_url", MapUtils.getString(data, "flv_url"));
                            intent.putExtra("intent_string",MapUtils.getString(data, "user_id"));
                        } else {
                            intent = new Intent(context, BrowserActivity.class);
                            intent.putExtra("intent_string", MapUtils.getString(data, "playback_url"));
                        }
                    } else {
                        // On the replay list, statuses 1, 3 and 4 all go to the on-demand player
                        // with playback_url.
                        intent = new Intent(context, TCVodPlayerActivity.class);
                        intent.putExtra("play_url", MapUtils.getString(data, "playback_url"));
                    }
                    // play_type is true only when orientation is "1". The extras below are added
                    // to whichever intent was chosen above, the browser intent included.
                    intent.putExtra("play_type", "1".equals(MapUtils.getString(data, "orientation")));
                    intent.putExtra("pusher_id", MapUtils.getString(data, "broadcast_id"));
                    intent.putExtra("pusher_name", MapUtils.getString(data, "username"));
                    intent.putExtra("pusher_avatar", MapUtils.getString(data, "icon_url"));
                    intent.putExtra("member_count", MapUtils.getString(data, "view_count"));
                    intent.putExtra("group_id", MapUtils.getString(data, "group_id"));
                    intent.putExtra("cover_pic", MapUtils.getString(data, "cover_pic"));
                    intent.putExtra("timestamp", MapUtils.getString(data, "begin_time"));
                    intent.putExtra("room_title", MapUtils.getString(data, "title"));
                    intent.putExtra("panelNum", MapUtils.getString(data, "panelNum"));
                    intent.putExtra("file_id", MapUtils.getString(data, "stream_id"));
                    context.startActivity(intent);
                }else{
                    // Passes begin_time as intent_string, so the preview screen gets the scheduled
                    // start time.
                    Intent intent = new Intent(context, ForeshowLiveActivity.class);
                    intent.putExtra("file_id", MapUtils.getString(data ,"stream_id"));
                    intent.putExtra("cover_pic", MapUtils.getString(data, "cover_pic"));
                    intent.putExtra("room_title", MapUtils.getString(data, "title"));
                    intent.putExtra("intent_string", MapUtils.getString(data, "begin_time"));
                    context.startActivity(intent);
                }
            }
        });
    }
}
