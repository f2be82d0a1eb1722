/*
 * Binds course or activity maps to cards using the same layout and labels as the course list, but
 * the card width comes from dimension resources. The constructor computes one shared 16:9
 * LayoutParams. bindItem applies it to each cover, sets the title, participant count and status
 * text from MapUtils string reads, and routes taps by activity_type.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class CourseCardAdapter extends LoadMoreAdapter {

    LinearLayout.LayoutParams layoutParams;
    public CourseCardAdapter(Context context) {
        super(context, R.layout.adapter_course);
        // getDimension returns a float already scaled to pixels, and each int cast drops the
        // fraction before subtracting. For example, on a 1080-pixel screen with dp_18 = 54 and
        // dp_10 = 30, width is (1080-54-60)/2 = 483.
        int width = (context.getResources().getDisplayMetrics().widthPixels -
                (int) context.getResources().getDimension(R.dimen.dp_18) - (int) context.getResources().getDimension(R.dimen.dp_10) * 2) / 2;
        Log.i("Debug-I", "width：" + width);
        // With truncation, 483*9/16 = 4347/16 = 271, so each cover is 483 by 271.
        int height = (width * 9) / 16;


        Log.i("Debug-I", "height：" + height);

        // 布局参数 宽度 高度
        layoutParams = new LinearLayout.LayoutParams(width, height);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object o, int i) {
        bindItem(holder, (Map) o);
    }

    protected void bindItem(final CommonViewHolder holder, final Map item) {
        ImageView bgIv = (ImageView) holder.getView(R.id.bgIv);

        // The same LayoutParams object is set on every row's cover, so all cards share one size.
        bgIv.setLayoutParams(layoutParams);

        // 封面图
        ImageLoader.loadDefaultImage(context, MapUtils.getString(item, "cover_pic"),bgIv );
        holder.setText(R.id.nameTv, MapUtils.getString(item, "title"));
        // 状态
        String typeStr = "1".equals(MapUtils.getString(item, "activity_type")) ? "活动" :
                "课程";
        // 参与人数
        holder.setText(R.id.numTv, MapUtils.getString(item, "signup_num") +
                ("1".equals(MapUtils.getString(item, "activity_type")) ? "人参与" : "人学习"));
        // Statuses "2" and "3" produce identical text. An unlisted or missing status leaves
        // stateTv's text as it was before this call.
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
            // Types "1" and "2" both go to the activity detail page, even though "2" is labelled
            // 课程 above. Anything else opens the course detail page.
            if ("1".equals(MapUtils.getString(item, "activity_type")) ||
                    "2".equals(MapUtils.getString(item, "activity_type"))) {
                intent = new Intent(context, ActivityDetailActivity.class);
            } else {
                intent = new Intent(context, CourseDetailActivity.class);
            }
            // activity_id is put as a String under "intent_int".
            intent.putExtra("intent_int", MapUtils.getString(item, "activity_id"));
            intent.putExtra("intent_string", MapUtils.getString(item, "title"));
            context.startActivity(intent);
        });
    }
}
