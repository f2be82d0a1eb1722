/*
 * Binds a user's broadcasts, each a Map, showing view count, name, cover and title. Only for
 * status "2" does it also show a top banner with the start time, plus a group label when a chat
 * group exists. The delete icon asks for confirmation, calls cancelBroadcast with stream_id and
 * removes the item on success. A row tap depends on the playback flag given at construction. True
 * opens TCVodPlayerActivity with the recording's details as extras; false opens a live start
 * screen resolved by class name and passes it the whole map.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.tlive.play.TCVodPlayerActivity;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的直播Adapter
 */

public class LiveAdapter extends BaseFooterAdapter {
    /**
     * Fixed per adapter; chooses between replay and live start when a row is tapped.
     */
    private boolean playback;
    public LiveAdapter(Context activity,boolean playback) {
        super(activity, R.layout.adapter_my_live_item);
        this.playback = playback;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.numTv, MapUtils.getString(map, "view_count"));
        holder.setText(R.id.nameTv, MapUtils.getString(map, "username"));
        ImageLoader.loadLiveBackground(context, MapUtils.getString(map, "cover_pic"), (ImageView) holder.getView(R.id.coverIv));
        holder.setText(R.id.titleTv, MapUtils.getString(map, "title"));

        // Both branches set topView and groupTv because views are reused across rows; a row
        // without status "2" must not keep a banner from an earlier one.
        if("2".equals(MapUtils.getString(map, "status"))){
            holder.setVisible(R.id.topView, true);
            holder.setText(R.id.startTime, MapUtils.getString(map, "begin_time"));
            holder.setVisible(R.id.groupTv, !TextUtils.isEmpty(MapUtils.getString(map, "chat_group_id")));
        }else {
            holder.setVisible(R.id.topView, false);;
            holder.setVisible(R.id.groupTv, false);
        }


        holder.setOnClickListener(R.id.delIv, view->{
            // The context is cast to Activity here, so the Context passed to the constructor must
            // actually be an Activity for the delete dialog to open.
            DialogHelper.getInstance().showMessageDialog((Activity) context, "确定删除该直播？", "取消", "删除", action-> {
                if(action == DialogHelper.ButtonAction.RIGHT){
                    ApiClient.getInstance().cancelBroadcast("cancelBroadcast", MapUtils.getString(map, "stream_id"), r -> {
                        ApiClient.getInstance().parseResponse(r, result->{
                            if(result == ResultCode.SUCCESS){
                                removeItem(map);
                            }else{
                                ToastUtils.showError(result);
                            }
                        });
                    });
                }
            });
        });
        holder.setOnClickListener(R.id.rootView, view -> {
            if(playback){//回放
                Intent intent = new Intent(context, TCVodPlayerActivity.class);
                intent.putExtra("play_url", MapUtils.getString(map, "playback_url"));
                intent.putExtra("pusher_id", MapUtils.getString(map, "broadcast_id"));
                intent.putExtra("pusher_name", MapUtils.getString(map, "username"));
                intent.putExtra("pusher_avatar", MapUtils.getString(map, "icon_url"));
                intent.putExtra("member_count", MapUtils.getString(map, "view_count"));
                intent.putExtra("group_id", MapUtils.getString(map, "group_id"));
                intent.putExtra("cover_pic", MapUtils.getString(map, "cover_pic"));
                intent.putExtra("timestamp", MapUtils.getString(map, "begin_time"));
                intent.putExtra("room_title", MapUtils.getString(map, "title"));
                intent.putExtra("file_id", MapUtils.getString(map, "stream_id"));
                // play_type is true only when orientation is exactly "1"; a missing or any other
                // value gives false.
                intent.putExtra("play_type", "1".equals(MapUtils.getString(map, "orientation")));
                context.startActivity(intent);
            }else{
                try {
                    // The activity is looked up by name at run time; if the class is absent, the
                    // exception is printed and nothing opens.
                    Intent intent = new Intent(context, Class.forName("com.alnolin.live.activity.StartLiveActivity"));
                    // The map must be a HashMap at run time, otherwise this cast throws
                    // ClassCastException, which the catch below does not handle.
                    intent.putExtra("intent_bean", (HashMap<String, Object>)map);
                    intent.putExtra("intent_string", MapUtils.getString(map, "chat_group_id"));
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
