/*
 * Shows a list of pictures as swipeable, zoomable pages. The pager asks for one page at a time:
 * instantiateItem builds a PhotoView, loads the item's picture into it through ImageLoader and
 * adds it to the container. destroyItem removes that same view when the pager drops the page.
 */
package com.alnolin.commonbase.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.alnolin.commonbase.bean.PicItem;
import com.alnolin.commonbase.support.ImageLoader;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<PicItem> photoList;
    private Context context;

    public PhotoPagerAdapter(List<PicItem> photoList, Context context) {
        this.photoList = photoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is built from the container's context; the stored context is only handed to the
        // image loader.
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.enable();
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageLoader.loadDefaultImage(context, photoList.get(position).getPic(), photoView);
        // The view is added before it is returned, so it is already in the container when the
        // pager matches it in isViewFromObject.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the PhotoView returned by instantiateItem for this position.
        container.removeView((View) object);
    }
}
