/*
 * Binds live-stream maps to two-column cards with a 16:9 cover, the host name, a title and badges
 * that change with the stream status. When a card is tapped, it routes to a group join or chat
 * screen, a live player, a replay player, a browser or a preview screen. convert first sizes both
 * cover views from one shared LayoutParams, then fills the text and sets visibility per status.
 * The click handler then builds one Intent, adds a common set of extras and starts it.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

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

/**
 * 热门直播适配器
 */
public class HotLiveAdapter extends LoadMoreAdapter {

    /**
     * Built once in the constructor and shared by both cover views of every card.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public HotLiveAdapter(Context context) {
        super(context, R.layout.adapter_hot_live_item);
        // For example, on a 1080-pixel screen where the calls return 90 and 15, w is
        // (1080-90-15)/2 = 487 and h is 487*9/16 = 4383/16 = 273 after truncation.
        int w = (context.getResources().getDisplayMetrics().widthPixels -
                CommonUtils.dpToPxStatic(30.0F) - CommonUtils.dpToPxStatic(5.0F)) / 2;
        int h = (w * 9) / 16;
        layoutParams = new RelativeLayout.LayoutParams(w, h);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, int i) {
        Map item = (Map) o;
        ImageView coverIv = (ImageView) holder.getView(R.id.coverIv);
        ImageView cover2Iv = (ImageView) holder.getView(R.id.cover2Iv);

        // Both cover views get the same size, but only coverIv has an image loaded below.
        coverIv.setLayoutParams(layoutParams);

        cover2Iv.setLayoutParams(layoutParams);

        holder.setText(R.id.numTv, MapUtils.getString(item, "view_count"));
        holder.setText(R.id.nameTv, MapUtils.getString(item, "username"));
        ImageLoader.loadLiveBackground(context, MapUtils.getString(item, "cover_pic"),
                ((ImageView) holder.getView(R.id.coverIv)));
        holder.setText(R.id.titleTv, MapUtils.getString(item, "title"));

        // 即将开始
        if ("2".equals(MapUtils.getString(item, "status"))) {
            // 时间背景
            holder.setVisible(R.id.topView, true);
            // Upcoming stream: the start time is shown, and the group label appears only when
            // chat_group_id is non-empty. The count layout stays visible, but the count itself is
            // hidden.
            holder.setText(R.id.startTime, MapUtils.getString(item, "begin_time"));
            // 加入群聊
            holder.setVisible(R.id.groupBtTv, false);
            // 群聊
            holder.setVisible(R.id.groupTv, !TextUtils.isEmpty(MapUtils.getString(item, "chat_group_id")));
            // 标签背景d
            holder.setVisible(R.id.liveTv, false);
            holder.setVisible(R.id.playIv, false);
            holder.setVisible(R.id.numLayout, true);
            holder.setVisible(R.id.numTv, false);
        }
        // 直播中
        else if ("1".equals(MapUtils.getString(item, "status"))) {
            // 时间背景
            holder.setVisible(R.id.topView, false);
            // 加入群聊
            holder.setVisible(R.id.groupBtTv, !TextUtils.isEmpty(MapUtils.getString(item, "chat_group_id")));
            // 群聊
            holder.setVisible(R.id.groupTv, false);
            // 标签背景d
            holder.setVisible(R.id.liveTv, true);
            // While a stream is live, the join-group button replaces the group label, again only
            // when chat_group_id is non-empty.
            holder.setVisible(R.id.playIv, false);
            holder.setVisible(R.id.numLayout, true);
            holder.setVisible(R.id.numTv, true);
        }
        // 直播结束
        else {
            // 时间背景
            holder.setVisible(R.id.topView, false);
            // 加入群聊
            holder.setVisible(R.id.groupBtTv, false);
            // 群聊
            holder.setVisible(R.id.groupTv, false);
            // 标签背景d
            holder.setVisible(R.id.liveTv, false);
            // Every status other than "1" and "2" lands here, including "3", "4" and a missing
            // status. The count layout is hidden, while the play icon is shown.
            holder.setVisible(R.id.playIv, true);
            holder.setVisible(R.id.numLayout, false);
            holder.setVisible(R.id.numTv, true);
        }

        holder.setOnClickListener(R.id.rootView, view -> {
            Intent intent;
            // For statuses "1" and "4", a non-empty chat_group_id sends the user to the group
            // instead of any player. Only when it is empty does the tap fall through to the video.
            if ("1".equals(MapUtils.getString(item, "status")) || "4".equals(MapUtils.getString(item, "status"))) {
                // 观看群聊
                if (!TextUtils.isEmpty(MapUtils.getString(item, "chat_group_id"))) {
                    // 非群成员，先加入群
                    if ("0".equals(MapUtils.getString(item, "ismember"))) {
                        // Only ismember exactly "0" opens the join screen. Any other value,
                        // including null, is treated as already a member.
                        try {
                            Intent _intent = new Intent(context, Class.forName("com.alnolin.cricle.activity.AddGroupActivity"));
                            _intent.putExtra("intent_string", MapUtils.getString(item, "chat_group_id"));
                            context.startActivity(_intent);
                        } catch (ClassNotFoundException e) {
                            // If the join screen's class can't be found, the error is only logged
                            // and nothing opens.
                            e.printStackTrace();
                        }
                    }
                    // 群成员，进入群聊
                    else {
                        // The chat opens under room_name as its title. The last argument is passed
                        // as an empty string.
                        ChatLiveActivity.navToChat(context, MapUtils.getString(item, "chat_group_id"), TIMConversationType.Group,
                                MapUtils.getString(item, "room_name"), "");
                    }
                    // Returning here skips building the player Intent and its extras below.
                    return;
                }
                // 观看视频
                if ("1".equals(MapUtils.getString(item, "status"))) {
                    // A live stream plays flv_url. The host's user_id goes under "intent_string".
                    intent = new Intent(context, TCLivePlayerActivity.class);
                    intent.putExtra("play_url", MapUtils.getString(item, "flv_url"));
                    intent.putExtra("intent_string", MapUtils.getString(item, "user_id"));
                } else {
                    // Status "4" opens playback_url in the in-app browser rather than a player.
                    intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("intent_string", MapUtils.getString(item, "playback_url"));
                }
            } else if ("3".equals(MapUtils.getString(item, "status"))) {
                // Status "3" plays the replay URL in the video-on-demand player.
                intent = new Intent(context, TCVodPlayerActivity.class);
                intent.putExtra("play_url", MapUtils.getString(item, "playback_url"));
            } else {
                // Status "2" and every unlisted status open the preview screen with the begin
                // time.
                intent = new Intent(context, ForeshowLiveActivity.class);

                intent.putExtra("intent_string", MapUtils.getString(item, "begin_time"));
            }
            // Every branch that reaches here gets the same extras. play_type is true only when
            // orientation is exactly "1".
            intent.putExtra("play_type", "1".equals(MapUtils.getString(item, "orientation")));

            intent.putExtra("pusher_id", MapUtils.getString(item, "broadcast_id"));
            intent.putExtra("pusher_name", MapUtils.getString(item, "username"));

            intent.putExtra("pusher_avatar", MapUtils.getString(item, "icon_url"));

            intent.putExtra("member_count", MapUtils.getString(item, "view_count"));
            intent.putExtra("group_id", MapUtils.getString(item, "group_id"));

            intent.putExtra("cover_pic", MapUtils.getString(item, "cover_pic"));

            intent.putExtra("timestamp", MapUtils.getString(item, "begin_time"));
            intent.putExtra("room_title", MapUtils.getString(item, "title"));
            intent.putExtra("file_id", MapUtils.getString(item, "stream_id"));
            intent.putExtra("panelNum", MapUtils.getString(item, "panelNum"));

            // Unlike the course detail list, there is no access check: every tap that reaches this
            // line starts the screen.
            context.startActivity(intent);
        });
    }

}
