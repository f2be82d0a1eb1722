/*
 * A RelativeLayout that inflates a teacher card into itself and opens the coach homepage when the
 * card is tapped. Each constructor stores the context and calls init, which inflates the layout
 * and installs the click listener once. setData later fills the avatar, name and speciality, and
 * records the user_id that the listener reads at click time, so taps do nothing until setData has
 * supplied a user_id.
 */
package com.alnolin.live.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.live.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.Map;

public class CourseTeachersLayout extends RelativeLayout
{

    private Context context;
    
    private CommonViewHolder holder;
    
    /**
     * The user_id from the last setData map. The click listener reads it only when tapped, so
     * calling setData again retargets the card without registering a new listener.
     */
    private String coachId;
    
    public CourseTeachersLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
    
    public CourseTeachersLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public CourseTeachersLayout(Context context)
    {
        super(context);
        this.context = context;
        init();
    }
    
    private void init()
    {
        holder = CommonViewHolder.inflateWithParent(context, R.layout.layout_course_teachers, this);
        holder.setOnClickListener(R.id.teachersLayout, (view) -> {
            try
            {
                if (TextUtils.isEmpty(coachId))
                {
                    return;
                }
                // The activity is looked up by name through Class.forName, so this module holds no
                // compile-time reference to it. The coach id travels in the intent_string extra.
                context.startActivity(new Intent(context, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity")).putExtra("intent_string", coachId));
            }
            catch (ClassNotFoundException e)
            {
                throw new NullPointerException("Can not find LoginActivity");
            }
        });
    }
    
    public void setData(Map<String, Object> map)
    {
        // A null map returns early and leaves the previous avatar, texts and coachId in place.
        if (map == null)
            return;
        ImageLoader.loadHeadImage(context, MapUtils.getString(map, "icon_url"), (ImageView) holder.getView(R.id.tutorIv));
        holder.setText(R.id.teacherNameTv, MapUtils.getString(map, "username"));
        holder.setText(R.id.specialityTv, MapUtils.getString(map, "speciality"));
        coachId = MapUtils.getString(map, "user_id");
    }
}
