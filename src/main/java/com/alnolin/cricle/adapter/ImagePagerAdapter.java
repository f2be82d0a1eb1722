/*
 * Pages through a list of PublishImage entries, one ImageView per page, loading each picture from
 * the local file path it returns. The list is held by reference, so its size at each getCount call
 * sets the page count.
 */
package com.alnolin.cricle.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnolin.commonbase.bean.PublishImage;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<PublishImage> pictures;

    public ImagePagerAdapter(List<PublishImage> pictures,Context context) {
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // The path is wrapped in a file URI, so getPicture has to give a local file path.
        imageView.setImageURI(Uri.fromFile(new File(pictures.get(position).getPicture() )));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
