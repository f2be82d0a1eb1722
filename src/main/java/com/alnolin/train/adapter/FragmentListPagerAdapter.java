/*
 * Supplies a ViewPager with pages taken, by position, from a caller-owned list of BaseFragment
 * instances that the adapter holds by reference.
 */
package com.alnolin.train.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alnolin.commonbase.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 介绍:baseFragment 适配器
 */

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;


    public FragmentListPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Returning POSITION_UNCHANGED keeps existing pages in place on notifyDataSetChanged, so the
     * ViewPager does not recreate them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

}
