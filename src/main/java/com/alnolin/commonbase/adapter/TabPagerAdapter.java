package com.alnolin.commonbase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alnolin.commonbase.bean.TabItem;

import java.util.List;

/**
 * Pager over a list of pages, each either a Fragment or a TabItem (fragment plus tab title, used
 * by TabLayout.setupWithViewPager). The list is read by reference.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<?> pages;
    /**
     * The fragments the pager actually shows. After a restore these are the instances the
     * FragmentManager brought back, not the ones in pages.
     */
    private SparseArray<Fragment> liveFragments = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fm, List<?> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        Object page = pages.get(position);
        if (page instanceof TabItem) {
            return ((TabItem) page).getBaseFragment();
        }
        return (Fragment) page;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object page = pages.get(position);
        return page instanceof TabItem ? ((TabItem) page).getTitle() : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        liveFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        liveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment shown at position, or the one from the list if the pager has not built it.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = liveFragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        return position >= 0 && position < pages.size() ? getItem(position) : null;
    }
}
