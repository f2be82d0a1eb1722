/*
 * Renders the lessons of one course as rows whose badges, labels and click behaviour depend on
 * each lesson's status, and launches the matching player or detail screen. setData stores canPlay
 * and the full lesson list; convert does not read them, but openDetail does. openDetail decides
 * whether a tap launches anything at all: when canPlay is false, only lessons with a pre_try value
 * open a player. Call setData before rows can be tapped, or canPlay stays false and the list stays
 * null.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.live.R;
import com.alnolin.live.activity.VoiceDetailActivity;
import com.alnolin.tlive.activity.ForeshowLiveActivity;
import com.alnolin.tlive.play.TCLivePlayerActivity;
import com.alnolin.tlive.play.TCVodPlayerActivity;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 课程表详情适配器
 */

public class CourseDetailAdapter extends LoadMoreAdapter {

    /**
     * Passed whole to the audio detail screen together with the tapped position, so the position
     * is meant to index into this list. It stays null until setData runs.
     */
    private ArrayList<HashMap<String, Object>> dataList;

    /**
     * Defaults to false. While false, live, replay and audio lessons open only if they have a
     * pre_try value.
     */
    private boolean canPlay;
    public CourseDetailAdapter(Context context) {
        super(context, R.layout.adapter_course_detail_item);
    }

    /**
     * Only stores the values for later clicks. Nothing is re-rendered here, and the list is kept
     * by reference.
     */
    public void setData(boolean canPlay, ArrayList<HashMap<String, Object>> dataList) {
        this.canPlay = canPlay;
        this.dataList = dataList;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, int i) {
        Map item = (Map) o;

        holder.setText(R.id.numTv, MapUtils.getString(item, "view_count"));

        ImageLoader.loadLiveBackground(context, MapUtils.getString(item, "cover_pic"),
                ((ImageView) holder.getView(R.id.coverIv)));
        holder.setText(R.id.titleTv, MapUtils.getString(item, "title"));

        holder.setText(R.id.durationTv, MapUtils.getString(item, "duration_time") + "分钟");

        holder.setText(R.id.pitchNumTv, MapUtils.getString(item, "course_sort"));

        // 即将开始
        if ("2".equals(MapUtils.getString(item, "status"))) {
            // 时间背景
            holder.setVisible(R.id.topView, true);
            // Every one of the four status branches sets typeTv, stateTv's text and background,
            // and the visibility of topView, liveTv, playIv, tryTv and numTv, so a row's look
            // depends only on its own item. Only this branch also fills startTime.
            holder.setText(R.id.startTime, MapUtils.getString(item, "begin_time"));
            holder.setText(R.id.typeTv, "直播课程");
            // 标签背景d
            holder.setVisible(R.id.liveTv, false);
            holder.setVisible(R.id.playIv, false);
            // 免费试听
            holder.setVisible(R.id.tryTv, false);
            holder.setVisible(R.id.numTv, false);
            holder.setText(R.id.stateTv, "即将开始");
            holder.setBackgroundRes(R.id.stateTv, R.drawable.shape_course_item_n_bg);
        }
        // 马上进入
        else if ("1".equals(MapUtils.getString(item, "status"))) {
            // 时间背景
            holder.setVisible(R.id.topView, false);
            // 标签背景d
            holder.setVisible(R.id.liveTv, true);
            // In this branch the live tag and the viewer count are shown, while the play icon and
            // the trial tag are hidden.
            holder.setText(R.id.typeTv, "直播课程");
            holder.setVisible(R.id.playIv, false);
            // 免费试听
            holder.setVisible(R.id.tryTv, false);
            holder.setVisible(R.id.numTv, true);
            holder.setText(R.id.stateTv, "马上进入");
            holder.setBackgroundRes(R.id.stateTv, R.drawable.shape_course_item_y_bg);
        }
        // 已结束
        else if ("3".equals(MapUtils.getString(item, "status")) || "5".equals(MapUtils.getString(item, "status"))) {
            // Statuses "3" and "5" share this branch, and sStatus chooses the wording. For
            // example, status "3" with pre_try_time "5" shows "免费试看 · 5min" and 视频课程, while status
            // "5" shows "免费试听 · 5min" and 音频课程.
            String sStatus = MapUtils.getString(item, "status");

            // 免费试听音频\视频
            if (!TextUtils.isEmpty(MapUtils.getString(item, "pre_try"))) {
                holder.setVisible(R.id.tryTv, true);
                holder.setText(R.id.tryTv, new StringBuilder("免费试")
                        .append("3".equals(sStatus) ? "看" : "听")
                        .append(" · ")
                        .append(MapUtils.getString(item, "pre_try_time"))
                        .append("min").toString());
            } else {
                holder.setVisible(R.id.tryTv, false);
            }
            holder.setText(R.id.typeTv, "5".equals(sStatus) ? "音频课程" : "视频课程");
            // 时间背景
            holder.setVisible(R.id.topView, false);
            // 标签背景d
            holder.setVisible(R.id.liveTv, false);
            holder.setVisible(R.id.playIv, true);
            holder.setVisible(R.id.numTv, true);
            holder.setText(R.id.stateTv, "马上开始");
            holder.setBackgroundRes(R.id.stateTv, R.drawable.shape_course_item_y_bg);

        } else {
            // Any other status, including a missing one, is shown as an ended video lesson with no
            // trial tag.
            holder.setText(R.id.typeTv, "视频课程");

            // 时间背景
            holder.setVisible(R.id.topView, false);
            // 标签背景d
            holder.setVisible(R.id.liveTv, false);
            holder.setVisible(R.id.playIv, true);
            holder.setVisible(R.id.numTv, true);
            // 免费试听
            holder.setVisible(R.id.tryTv, false);
            holder.setBackgroundRes(R.id.stateTv, R.drawable.shape_course_item_n_bg);
            holder.setText(R.id.stateTv, "已结束");
        }

        // Tapping the state label or the whole row does the same thing, passing the row's position
        // i along for audio lessons.
        holder.setOnClickListener(R.id.stateTv, view -> openDetail(item, i));

        holder.setOnClickListener(R.id.rootView, view -> openDetail(item, i));
    }

    /**
     * Status "1" goes to the live player, "3" to the replay player, and "5" to the audio detail
     * screen. Anything else, including "2", goes to the preview screen.
     */
    public void openDetail(Map<String, Object> item, int position) {
        if ("1".equals(MapUtils.getString(item, "status")) ||
                "3".equals(MapUtils.getString(item, "status"))) {
            Intent intent;
            if ("1".equals(MapUtils.getString(item, "status"))) {
                intent = new Intent(context, TCLivePlayerActivity.class);
                // A live lesson plays flv_url, and the broadcaster's user_id is sent under
                // "intent_string".
                intent.putExtra("play_url", MapUtils.getString(item, "flv_url"));

                intent.putExtra("intent_string", MapUtils.getString(item, "user_id"));
            } else {
                intent = new Intent(context, TCVodPlayerActivity.class);

                // A non-empty pre_try URL is preferred over playback_url, even when canPlay is
                // true.
                if (!TextUtils.isEmpty(MapUtils.getString(item, "pre_try")))
                    intent.putExtra("play_url", MapUtils.getString(item, "pre_try"));
                else
                    intent.putExtra("play_url", MapUtils.getString(item, "playback_url"));
            }
            // play_type is true only when orientation is exactly "1".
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
            // 能上课判断
            if (canPlay) {
                // With canPlay the player always opens. Without it, the player opens only when a
                // pre_try value exists, so that the trial is played; otherwise the tap does
                // nothing.
                context.startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(MapUtils.getString(item, "pre_try")))
                    context.startActivity(intent);
            }
        } else if ("5".equals(MapUtils.getString(item, "status"))) {
            // The audio screen receives the row position and the entire stored list, not just this
            // item.
            Intent intent = new Intent(context, VoiceDetailActivity.class);
            intent.putExtra("intent_int", position);
            intent.putExtra("intent_bean", dataList);

            // 能上课判断
            if (canPlay) {
                // intent_boolean tells the audio screen whether full access was granted (true) or
                // only the trial (false). With neither, no screen opens.
                intent.putExtra("intent_boolean", true);
                context.startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(MapUtils.getString(item, "pre_try"))) {
                    intent.putExtra("intent_boolean", false);
                    context.startActivity(intent);
                }
            }
        } else {
            // This branch launches unconditionally, whatever canPlay is, and carries only the
            // stream id, cover, title and begin time.
            Intent intent = new Intent(context, ForeshowLiveActivity.class);
            intent.putExtra("file_id", MapUtils.getString(item, "stream_id"));
            intent.putExtra("cover_pic", MapUtils.getString(item, "cover_pic"));

            intent.putExtra("room_title", MapUtils.getString(item, "title"));
            intent.putExtra("intent_string", MapUtils.getString(item, "begin_time"));
            context.startActivity(intent);
        }
    }
}
