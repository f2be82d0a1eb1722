/*
 * Feeds a ViewPager with prebuilt HomekcalView pages from the given list. Each page is added to
 * the container when instantiated and removed when destroyed, and the page view itself serves as
 * the page's key object.
 */
package com.alnolin.train.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alnolin.train.widget.HomekcalView;

import java.util.List;

/**
 * Pages of the food-equivalent pager; each page is one of the given views.
 */
public class KcalPagerAdapter extends PagerAdapter {
    private final List<HomekcalView> views;

    public KcalPagerAdapter(List<HomekcalView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the view itself, an identity comparison is enough to
        // match a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
