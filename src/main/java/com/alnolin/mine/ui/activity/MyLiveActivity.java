/*
 * Shows two pages, notices and then replays, in a ViewPager under a two-button radio tab, and
 * keeps the two in step. Checking a tab moves the pager, and selecting a page checks its tab. Both
 * listeners are set before leftTab is checked, so that first check already goes through
 * onCheckedChanged to page 0. Setting the item that is already current does not move the pager, so
 * the two listeners do not keep triggering each other. The left back button closes the screen.
 */
package com.alnolin.mine.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnolin.commonbase.adapter.TabPagerAdapter;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.fragment.LiveBackFragment;
import com.alnolin.mine.ui.fragment.LiveForeshowFragment;

import java.util.ArrayList;

/**
 * 我的直播: my live notices (left tab) and my replays (right tab).
 */
public class MyLiveActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    protected RadioGroup tabGroup;
    protected ViewPager viewPager;
    protected RadioButton leftTab, rightTab;

    @Override
    protected void initView() {
        ArrayList<Fragment> tabs = new ArrayList<>();
        tabs.add(new LiveForeshowFragment());
        tabs.add(new LiveBackFragment());
        tabGroup = viewUtils.getView(com.alnolin.commonbase.R.id.CommonTab_RG);
        viewPager = viewUtils.getView(com.alnolin.commonbase.R.id.CommonTab_VP);
        leftTab = viewUtils.getView(R.id.CommonTab_Left);
        rightTab = viewUtils.getView(R.id.CommonTab_Right);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabs));
        viewPager.addOnPageChangeListener(this);
        leftTab.setChecked(true);
        // With only two pages, a limit of 2 keeps both fragments alive while switching, so neither
        // is rebuilt when its tab comes back.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the left tab maps to page 1.
        viewPager.setCurrentItem(checkedId == R.id.CommonTab_Left ? 0 : 1);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        (i == 0 ? leftTab : rightTab).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.CommonTab_leftBtn) {
            finish();
        }
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_my_live;
    }
}
