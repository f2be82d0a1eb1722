/*
 * Wraps a Banner image carousel inflated from a layout. It configures the banner with autoplay
 * off, loads each item through the inner BannerImageLoader, and passes the selected page index on
 * to an optional OnPageSelectedListener. OnBannerClick opens ImagePreviewActivity with the clicked
 * index. Each constructor runs initBanner, so the banner is set up before any caller can use it.
 */
package com.alnolin.commonbase.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.ImagePreviewActivity;
import com.youth.banner.Banner;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.io.Serializable;

/***
 * 动态图片展示自定义布局
 */
public class StatusImageLayout extends LinearLayout implements com.youth.banner.listener.OnBannerListener {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private Context context;
    private Banner banner;
    private OnPageSelectedListener listener;


    public StatusImageLayout(Context context) {
        super(context);
        this.context = context;
        initBanner();
    }

    public void setPageChangeListener(OnPageSelectedListener l) {
        listener = l;
    }

    private void initBanner() {
        CommonViewHolder vh = CommonViewHolder.inflateWithParent(context, R.layout.layout_banner, this);
        // The banner view must exist in layout_banner under common_banner, or the cast and the
        // setup calls that follow fail.
        banner = (Banner) vh.getView(R.id.common_banner);
        banner.setBannerStyle(1);
        banner.setImageLoader(new BannerImageLoader());//动态图片加载器
        banner.isAutoPlay(false);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(6);
        // Only onPageSelected passes its index to the listener set through setPageChangeListener;
        // the other two do nothing. With no listener, the index is dropped.
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                if (listener != null) listener.onPageSelected(i);
            }
        });
    }

    public StatusImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBanner();
    }

    public StatusImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBanner();
    }

    @Override
    public void OnBannerClick(int i) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // Casting null to Serializable selects the putExtra(String, Serializable) overload, so
        // "intent_bean" is put with a null value. "intent_int" carries the clicked position.
        intent.putExtra("intent_bean", (Serializable)null);
        intent.putExtra("intent_int", i);
        context.startActivity(intent);
    }

    /***
     * 动态图片加载器
     */
    public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

        @Override
        public void displayImage(Context context, Object o, ImageView imageView) {
            // Each banner item must be a String, or this cast throws. The outer view's stored
            // context is used, not the context passed in.
            ImageLoader.loadDefaultImage(StatusImageLayout.this.context,(String)o,imageView);
        }
    }
}
