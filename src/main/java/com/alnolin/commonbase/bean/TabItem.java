package com.alnolin.commonbase.bean;

import android.support.v4.app.Fragment;

/**
 * One page of a tabbed pager: the tab title and the fragment shown under it.
 */
public class TabItem {
    private String title;
    private Fragment baseFragment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Fragment getBaseFragment() {
        return baseFragment;
    }

    public void setBaseFragment(Fragment baseFragment) {
        this.baseFragment = baseFragment;
    }
}
