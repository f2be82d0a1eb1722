/*
 * Binds activity and course maps to cards with a cover image, title, time and status label, in one
 * of two modes set by the type passed to the constructor. Type 2 also labels the activity kind.
 * Every other type colours the status label per state. Tapping a card opens
 * MyActivityDetailActivity for a result when type is 1, and otherwise opens an activity or course
 * detail screen chosen by activity_type. The cover size is computed once in the constructor and
 * shared by all rows.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.MyActivityDetailActivity;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.Map;

public class MyActivityAdapter extends BaseFooterAdapter
{
    private Activity            activity;
    
    /**
     * Shared by every row's cover ImageView and computed once, so all covers have the same 20:9
     * size.
     */
    LinearLayout.LayoutParams   layoutParams;
    
    private int                 type;
    
    public MyActivityAdapter(Activity activity, int type)
    {
        super(activity, R.layout.adapter_my_activity);
        this.activity = activity;
        // The width is the screen width minus dpToPxStatic(20.0F), and the height is 9/20 of that
        // width with integer division. For a 1080-pixel screen where the call returns 60, w is
        // 1020 and the height is 1020 * 9 / 20 = 459.
        int w = activity.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPxStatic(20.0F);
        layoutParams = new LinearLayout.LayoutParams(w, w * 9 / 20);
        this.type = type;
    }
    
    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        ImageView bgIv = (ImageView) holder.getView(R.id.bgIv);
        // The shared params are reapplied on every bind, so a recycled cover keeps the fixed size.
        bgIv.setLayoutParams(layoutParams);
        
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map, "cover_pic"), bgIv);
        holder.setText(R.id.nameTv, MapUtils.getString(map, "title"));
        
        // The time is prefixed with 活动时间 ("activity time").
        holder.setText(R.id.timeTv, "活动时间：" + MapUtils.getString(map, "activity_time"));
        // For type 2, a status outside 0 to 4 sets no text on stateTv, and no branch sets
        // its colour.
        if (type == 2)
        {
            if ("0".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "已取消");
            }
            else if ("1".equals(MapUtils.getString(map, "status")))
            {
                // In this mode, status 1 clears the label rather than showing a state.
                holder.setText(R.id.stateTv, "");
            }
            else if ("2".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动报名中");
            }
            else if ("3".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动进行中");
            }
            else if ("4".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动已完成");
            }
            // activity_type 1 means an offline activity, 2 an offline course, and any other value
            // an online course.
            if ("1".equals(MapUtils.getString(map, "activity_type")))
            {
                holder.setText(R.id.typeTv, "线下活动");
            }
            else if ("2".equals(MapUtils.getString(map, "activity_type")))
            {
                holder.setText(R.id.typeTv, "线下课程");
            }
            else
            {
                holder.setText(R.id.typeTv, "线上课程");
            }
        }
        else
        {
            // Status -1 (review failed) and 0 (cancelled) both show #C7C7C7, and 2 and 3 share
            // #F5A623. A status outside -1 to 4 leaves stateTv's text and colour as the last bind
            // set them.
            if ("-1".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动审核失败");
                holder.setTextColor(R.id.stateTv, Color.parseColor("#C7C7C7"));
            }
            else if ("0".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "已取消");
                holder.setTextColor(R.id.stateTv, Color.parseColor("#C7C7C7"));
            }
            //        "status": "", //1=活动审核中，2=活动报名中，3=活动进行中, 4=活动已完成
            else if ("1".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动审核中");
                holder.setTextColor(R.id.stateTv, Color.parseColor("#9494C8"));
            }
            else if ("2".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动报名中");
                holder.setTextColor(R.id.stateTv, Color.parseColor("#F5A623"));
            }
            else if ("3".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动进行中");
                holder.setTextColor(R.id.stateTv, Color.parseColor("#F5A623"));
            }
            else if ("4".equals(MapUtils.getString(map, "status")))
            {
                holder.setText(R.id.stateTv, "活动已完成");
                holder.setTextColor(R.id.stateTv, Color.parseColor("#4A90E2"));
            }
        }
        holder.setOnClickListener(R.id.root, (view) -> {
            try
            {
                // Type 1 starts the detail screen with request code 200, so the host Activity gets
                // request 200 back when that screen returns. activity_id goes in the intent_int
                // extra as a string.
                if (type == 1)
                {
                    Intent intent = new Intent(activity, MyActivityDetailActivity.class);
                    intent.putExtra("intent_int", MapUtils.getString(map, "activity_id"));
                    activity.startActivityForResult(intent, 200);
                }
                else
                {
                    Intent intent;
                    // activity_type 1 or 2 opens ActivityDetailActivity and anything else opens
                    // CourseDetailActivity, matching the offline and online labels above. Both are
                    // resolved by name and receive activity_id and the title.
                    if ("1".equals(MapUtils.getString(map, "activity_type")) || "2".equals(MapUtils.getString(map, "activity_type")))
                    {
                        intent = new Intent(activity, Class.forName("com.alnolin.live.activity.ActivityDetailActivity"));
                    }
                    else
                    {
                        intent = new Intent(activity, Class.forName("com.alnolin.live.activity.CourseDetailActivity"));
                    }
                    intent.putExtra("intent_int", MapUtils.getString(map, "activity_id"));
                    intent.putExtra("intent_string", MapUtils.getString(map, "title"));
                    activity.startActivity(intent);
                }
            }
            catch (Exception e)
            {
                
            }
        });
    }
    
}
