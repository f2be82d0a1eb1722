/*
 * A click listener that passes a course row's map to the listener held by PublicCourseAdapter,
 * which that adapter takes from its Activity.
 */
package com.alnolin.mine.adapter;

import android.view.View;

import java.util.Map;

class CourseItemClickListener implements View.OnClickListener
{

    final PublicCourseAdapter adapter;
    
    final Map data;
    
    CourseItemClickListener(PublicCourseAdapter adapter, Map data)
    {
        super();
        this.adapter = adapter;
        this.data = data;
    }

    @Override
    public void onClick(View view)
    {
        adapter.listener.onCourseClick(data);
    }

}
