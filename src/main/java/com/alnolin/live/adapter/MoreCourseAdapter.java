/*
 * Binds course and activity maps to two-column cards in a load-more list. Each card shows a 16:9
 * cover sized to half the usable width, plus title, signup count, lesson count, duration and
 * price. A tap opens either the activity detail or the course detail screen, chosen by
 * activity_type. It then posts a close_course_detail event through BaseContext.
 */
package com.alnolin.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.live.R;
import com.alnolin.live.activity.ActivityDetailActivity;
import com.alnolin.live.activity.CourseDetailActivity;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.Map;

public class MoreCourseAdapter extends LoadMoreAdapter  {
    /**
     * Built once in the constructor and applied to every card's cover image, so all covers share
     * one size.
     */
    LinearLayout.LayoutParams itemParams;

    public MoreCourseAdapter(Context context) {
        super(context,R.layout.adapter_more_course);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The screen width minus 18dp and two 10dp gaps is split in two, and the height is 9/16 of
        // one half. For example, 1080 px at 3x gives 1080 - 54 - 60 = 966, a column of 483 and a
        // height of 483 * 9 / 16 = 271 after integer division.
        int width = dm.widthPixels - CommonUtils.dpToPxStatic(18)-CommonUtils.dpToPxStatic(10)*2;
        Log.i("Debug-I","width："+width/2);
        int height=(width/2)*9/16;
        Log.i("Debug-I","height："+height);
        itemParams = new LinearLayout.LayoutParams(width/2, height);
    }
    protected void bindCourse(CommonViewHolder helper, Map item) {
        ImageView iv=(ImageView) helper.getView(R.id.bgIv);
        iv.setLayoutParams(itemParams);
        ImageLoader.loadDefaultImage(context, MapUtils.getString(item, "cover_pic"),iv);
        helper.setText(R.id.nameTv,MapUtils.getString(item, "title"));
        helper.setText(R.id.numTv,MapUtils.getString(item, "signup_num"));
        helper.setText(R.id.stateTv,new StringBuilder().append(MapUtils.getString(item, "course_num")).append("节课").toString());
        helper.setText(R.id.durationTv,new StringBuilder().append(MapUtils.getString(item, "duration_time")).append("分钟").toString());
        // signup_price is an integer count of cents. A positive value is shown as a plain float,
        // so 990 becomes "¥9.9" and 1000 becomes "¥10.0". A zero or negative price shows the fixed
        // text instead.
        int price=NumberUtils.parseInt(MapUtils.getString(item, "signup_price"));
        if (price>0){
            helper.setText(R.id.priceTv, new StringBuilder("¥").append(price/100f).toString());
        }else{
            helper.setText(R.id.priceTv, "免费");
        }
        helper.setOnClickListener(R.id.root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // activity_type "1" or "2" opens the activity detail screen; any other value opens
                // the course detail screen. Both receive activity_id as a String under the
                // intent_int key, together with the title.
                if ("1".equals(MapUtils.getString(item, "activity_type"))||"2".equals(MapUtils.getString(item, "activity_type"))){
                    intent = new Intent(context, ActivityDetailActivity.class);
                }else {
                    intent = new Intent(context, CourseDetailActivity.class);
                }
                intent.putExtra("intent_int",MapUtils.getString(item, "activity_id"));
                intent.putExtra("intent_string",MapUtils.getString(item, "title"));
                context.startActivity(intent);
                // ask an already open course detail page to close
                ApiResult api=new ApiResult();
                // The posted event carries only this task id and is sent right after the new
                // screen is started.
                api.setTaskId("close_course_detail");
                BaseContext.instance.post(api);
            }
        });
    }

    @Override
    protected void convert(CommonViewHolder vh, Object item, int position) {
        this.bindCourse(vh,(Map)item);
    }
}
