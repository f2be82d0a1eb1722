/*
 * Shows up to five stacked head images from a list of maps, taking each image from the map's
 * "icon_url" entry. setData fills slots headIcon0 onward in list order and shows as many slots as
 * there are items, up to five; the remaining slots are hidden. Items after the fifth are ignored.
 * Each constructor inflates the same layout, so the slot views exist before setData runs. Each
 * call sets the visibility of all five slots, so the result does not depend on earlier calls,
 * except for images left in hidden slots.
 */
package com.alnolin.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.support.ImageLoader;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.HashMap;
import java.util.List;

/***
 *  显示最多 5 个头像
 */
public class StackImageView extends LinearLayout {

    private Context context;
    private CommonViewHolder viewHolder;

    public StackImageView(Context context) {
        super(context);
        this.context = context;
        viewHolder = CommonViewHolder.inflateWithParent(context, R.layout.layout_stack_imageview,this);
    }

    public StackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewHolder = CommonViewHolder.inflateWithParent(context, R.layout.layout_stack_imageview,this);
    }

    public StackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        viewHolder = CommonViewHolder.inflateWithParent(context, R.layout.layout_stack_imageview,this);
    }

    public void setData(List<HashMap<String,Object>> data){
        // data must not be null, because its size is read here first.
        Log.i("Debug-I","data:  " + data.size());
        // Branches are checked from largest to smallest, so any list of five or more takes this
        // one, and only its first five maps are used, e.g. a list of 8 fills slots 0 to 4.
        if(data.size()>=5){
            ImageView imageView0 = (ImageView)viewHolder.getView(R.id.headIcon0);
            ImageView imageView1 = (ImageView)viewHolder.getView(R.id.headIcon1);
            ImageView imageView2 = (ImageView)viewHolder.getView(R.id.headIcon2);
            ImageView imageView3 = (ImageView)viewHolder.getView(R.id.headIcon3);
            ImageView imageView4 = (ImageView)viewHolder.getView(R.id.headIcon4);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(0),"icon_url"),imageView0);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(1),"icon_url"),imageView1);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(2),"icon_url"),imageView2);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(3),"icon_url"),imageView3);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(4),"icon_url"),imageView4);
            // All five slots are set visible, since an earlier call with a shorter list may have
            // hidden some.
            viewHolder.setVisible(R.id.headIcon4,true);
            viewHolder.setVisible(R.id.headIcon3,true);
            viewHolder.setVisible(R.id.headIcon2,true);
            viewHolder.setVisible(R.id.headIcon1,true);
            viewHolder.setVisible(R.id.headIcon0,true);
        }else if(data.size()>=4){
            ImageView imageView0 = (ImageView)viewHolder.getView(R.id.headIcon0);
            ImageView imageView1 = (ImageView)viewHolder.getView(R.id.headIcon1);
            ImageView imageView2 = (ImageView)viewHolder.getView(R.id.headIcon2);
            ImageView imageView3 = (ImageView)viewHolder.getView(R.id.headIcon3);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(0),"icon_url"),imageView0);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(1),"icon_url"),imageView1);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(2),"icon_url"),imageView2);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(3),"icon_url"),imageView3);
            // A hidden slot keeps the image an earlier call loaded into it; each branch reloads
            // every slot it shows, so a stale image never reappears.
            viewHolder.setVisible(R.id.headIcon4,false);
            viewHolder.setVisible(R.id.headIcon3,true);
            viewHolder.setVisible(R.id.headIcon2,true);
            viewHolder.setVisible(R.id.headIcon1,true);
            viewHolder.setVisible(R.id.headIcon0,true);
        }else if(data.size()>=3){
            ImageView imageView0 = (ImageView)viewHolder.getView(R.id.headIcon0);
            ImageView imageView1 = (ImageView)viewHolder.getView(R.id.headIcon1);
            ImageView imageView2 = (ImageView)viewHolder.getView(R.id.headIcon2);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(0),"icon_url"),imageView0);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(1),"icon_url"),imageView1);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(2),"icon_url"),imageView2);
            viewHolder.setVisible(R.id.headIcon4,false);
            viewHolder.setVisible(R.id.headIcon3,false);
            viewHolder.setVisible(R.id.headIcon2,true);
            viewHolder.setVisible(R.id.headIcon1,true);
            viewHolder.setVisible(R.id.headIcon0,true);
        }else if(data.size()>=2){
            ImageView imageView0 = (ImageView)viewHolder.getView(R.id.headIcon0);
            ImageView imageView1 = (ImageView)viewHolder.getView(R.id.headIcon1);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(0),"icon_url"),imageView0);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(1),"icon_url"),imageView1);
            viewHolder.setVisible(R.id.headIcon4,false);
            viewHolder.setVisible(R.id.headIcon3,false);
            viewHolder.setVisible(R.id.headIcon2,false);
            viewHolder.setVisible(R.id.headIcon1,true);
            viewHolder.setVisible(R.id.headIcon0,true);
        }else if(data.size()>=1){
            ImageView imageView0 = (ImageView)viewHolder.getView(R.id.headIcon0);
            ImageLoader.loadHeadImage(context,MapUtils.getString(data.get(0),"icon_url"),imageView0);
            viewHolder.setVisible(R.id.headIcon4,false);
            viewHolder.setVisible(R.id.headIcon3,false);
            viewHolder.setVisible(R.id.headIcon2,false);
            viewHolder.setVisible(R.id.headIcon1,false);
            viewHolder.setVisible(R.id.headIcon0,true);
        }else if(data.size()<=0){
            viewHolder.setVisible(R.id.headIcon4,false);
            viewHolder.setVisible(R.id.headIcon3,false);
            viewHolder.setVisible(R.id.headIcon2,false);
            viewHolder.setVisible(R.id.headIcon1,false);
            viewHolder.setVisible(R.id.headIcon0,false);
        }
    }
}
