/*
 * Binds course or activity maps to two-column cards with a 16:9 cover, a title, a participant
 * count and a status label, and opens the matching detail screen on tap. The constructor derives
 * one LayoutParams that every card's cover shares. bindItem applies it, fills the text from string
 * fields read via MapUtils, and picks the labels and the click target from activity_type and
 * status.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.live.R;
import com.alnolin.live.activity.ActivityDetailActivity;
import com.alnolin.live.activity.CourseDetailActivity;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.Map;

/**
 * 课程表适配器
 */

public class CourseAdapter extends LoadMoreAdapter {

    LinearLayout.LayoutParams layoutParams;

    public CourseAdapter(Context context) {
        super(context, R.layout.adapter_course);
        // One 10dp offset and two more 10dp offsets are subtracted before halving. For example, on
        // a 1080-pixel screen where each call returns 30, width is (1080-30-60)/2 = 495.
        int width = (context.getResources().getDisplayMetrics().widthPixels -
                CommonUtils.dpToPxStatic(10.0F) - CommonUtils.dpToPxStatic(10.0F) * 2) / 2;
        Log.i("Debug-I", "width：" + width);
        // Integer division truncates: 495*9/16 = 4455/16 = 278, so the cover is 495 by 278.
        int height = (width * 9) / 16;


        Log.i("Debug-I", "height：" + height);

        // 布局参数 宽度 高度
        layoutParams = new LinearLayout.LayoutParams(width, height);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, int i) {
        bindItem(holder, (Map) o);
    }

    protected void bindItem(CommonViewHolder holder, final Map item) {
        ImageView bgIv = (ImageView) holder.getView(R.id.bgIv);

        bgIv.setLayoutParams(layoutParams);

        // 封面图
        ImageLoader.loadDefaultImage(context, MapUtils.getString(item, "cover_pic"), bgIv);
        // 标题
        holder.setText(R.id.nameTv, MapUtils.getString(item, "title"));
        // 参与人数
        holder.setText(R.id.numTv, MapUtils.getString(item, "signup_num") +
                ("1".equals(MapUtils.getString(item, "activity_type")) ? "人参与" : "人学习"));
        // 状态
        String typeStr = "1".equals(MapUtils.getString(item, "activity_type")) ? "活动" : "课程";

        // Statuses "2" and "3" show the same text. Any other value, including a missing one,
        // leaves stateTv's text unchanged by this call.
        if ("0".equals(MapUtils.getString(item, "status"))) {
            holder.setText(R.id.stateTv, "已取消");
        } else if ("1".equals(MapUtils.getString(item, "status"))) {
            holder.setText(R.id.stateTv, typeStr + "审核中");
        } else if ("2".equals(MapUtils.getString(item, "status"))) {
            holder.setText(R.id.stateTv, typeStr + "进行中");
        } else if ("3".equals(MapUtils.getString(item, "status"))) {
            holder.setText(R.id.stateTv, typeStr + "进行中");
        } else if ("4".equals(MapUtils.getString(item, "status"))) {
            holder.setText(R.id.stateTv, typeStr + "已完成");
        }
        holder.setOnClickListener(R.id.root, view -> {
            Intent intent = null;
            // Types "1" and "2" both open the activity detail page, though only "1" changes the
            // labels above. Every other type, including null, opens the course detail page.
            if ("1".equals(MapUtils.getString(item, "activity_type")) || "2".equals(MapUtils.getString(item, "activity_type"))) {
                intent = new Intent(context, ActivityDetailActivity.class);
            } else {
                intent = new Intent(context, CourseDetailActivity.class);
            }
            // The "intent_int" key carries activity_id as a String, not an int, so the receiver
            // has to read it as a string.
            intent.putExtra("intent_int", MapUtils.getString(item, "activity_id"));
            intent.putExtra("intent_string", MapUtils.getString(item, "title"));
            context.startActivity(intent);
        });
    }
}
