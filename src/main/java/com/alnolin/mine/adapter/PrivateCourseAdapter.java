/*
 * Binds private course booking maps to rows showing the student's avatar and name and an action
 * button whose label follows the status. Button taps go to the hosting Activity through
 * PrivateCourseListener.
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

public class PrivateCourseAdapter extends LoadMoreAdapter
{
    private Activity activity;
    
    private PrivateCourseListener listener;
    
    public PrivateCourseAdapter(Activity activity)
    {
        super(activity, R.layout.adapter_course_person_private);
        this.activity = activity;
        // The Activity is cast to PrivateCourseListener, so it must implement that interface or
        // construction throws ClassCastException.
        listener =(PrivateCourseListener) activity;
    }
    
    @Override
    protected void convert(CommonViewHolder holder, Object item, int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        ImageLoader.loadHeadImage(activity, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.iv_header));
        holder.setText(R.id.tv_username, MapUtils.getString(map, "username"));
        String status = MapUtils.getString(map, "status");
        // Status 2 reads 已签到 (checked in), 1 reads 开始上课 (start class), and any other value reads
        // 待支付 (awaiting payment).
        if ("2".equals(status))
        {
            holder.setText(R.id.tv_btn, "已签到");
        }
        else if ("1".equals(status))
        {
            holder.setText(R.id.tv_btn, "开始上课");
        }
        else
        {
            holder.setText(R.id.tv_btn, "待支付");
        }
        
        holder.setOnClickListener(R.id.tv_btn, (view) -> {
            // The whole row map is passed back whatever the status; only the button label differs
            // between states.
            listener.onButtonClick(map);     
        });
    }
    
    public interface PrivateCourseListener{
        public void onButtonClick(Map<String,Object> map);
    }

}
