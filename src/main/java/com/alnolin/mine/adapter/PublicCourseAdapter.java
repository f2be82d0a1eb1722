/*
 * Binds public course maps to rows with a picture, venue, course name and time range, in one of
 * two layouts set by the type passed to the constructor. Row taps go through
 * CourseItemClickListener, which calls listener.onCourseClick with the row's map. listener is the
 * constructing Activity, so that Activity must implement PublicCourseListener or the constructor's
 * cast throws.
 */
package com.alnolin.mine.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.Map;

public class PublicCourseAdapter extends LoadMoreAdapter
{
    
    private int     type = 0;
    
    private Activity activity;
    
    /**
     * Package-private so that CourseItemClickListener can reach it.
     */
    PublicCourseListener        listener;
    
    public PublicCourseAdapter(Activity activity, int type)
    {
        super(activity, R.layout.adapter_public_course);
        this.activity = activity;
        this.type = type;
        listener = (PublicCourseListener)activity;
    }
    
    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "train_pic"), (ImageView) holder.getView(R.id.iv_image));
        holder.setText(R.id.tv_title, MapUtils.getString(map, "venue_name"));
        holder.setText(R.id.tv_content, MapUtils.getString(map, "train_name"));
        // The time reads "from - to"; for example, fields holding 09:00 and 10:00 show "09:00 -
        // 10:00".
        holder.setText(R.id.tv_time, MapUtils.getString(map, "class_time_from") + " - " + MapUtils.getString(map, "class_time_to"));
        holder.setOnClickListener(R.id.ll_course, new CourseItemClickListener(this, map));
        
        // Type 1 shows the picture and the second day and week fields, with the week fixed to 周一
        // (Monday). Any other type hides the picture, shows the first day and week fields, and
        // sets the week label to 即将开始 (starting soon). Both branches set all five views, so a
        // recycled row never keeps the other layout.
        if (type == 1)
        {
            holder.setVisible(R.id.tv_day, false);
            holder.setVisible(R.id.tv_week, false);
            holder.setVisible(R.id.iv_image, true);
            holder.setVisible(R.id.tv_day2, true);
            holder.setVisible(R.id.tv_week2, true);
            holder.setText(R.id.tv_week2, "周一");
        }
        else
        {
            holder.setVisible(R.id.tv_day, true);
            holder.setVisible(R.id.tv_week, true);
            holder.setVisible(R.id.iv_image, false);
            holder.setVisible(R.id.tv_day2, false);
            holder.setVisible(R.id.tv_week2, true);
            holder.setText(R.id.tv_week2, "即将开始");
        }
        
    }
    
    public interface PublicCourseListener
    {
        void onCourseClick(Map<String, Object> map);
    }
    
}
