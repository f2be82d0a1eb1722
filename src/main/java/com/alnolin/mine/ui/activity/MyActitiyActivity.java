/*
 * Two-tab list of activities. Each tab is a JoinActivityFragment: the left one gets intent_int 2
 * and the right one gets 1. The RadioGroup and ViewPager drive each other, since checking a tab
 * moves the pager and a selected page checks its tab and shows the publish button only on the
 * right tab. Publishing starts PublishActivityAcitivity with request 200, and an OK result
 * refreshes the right tab's fragment. On entry the screen marks BaseContext ready and clears
 * notifications, and onDestroy marks it not ready.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.im.notify.NotificationHelper;

import app.text.TextBuilder;
import com.alnolin.commonbase.adapter.TabPagerAdapter;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.fragment.JoinActivityFragment;

import java.util.ArrayList;

/**
 * 发布活动
 */
public class MyActitiyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    protected RadioGroup tabGroup;
    protected ViewPager viewPager;
    protected RadioButton leftTab, rightTab;
    /**
     * 0 means the left tab and 1 means the right tab.
     */
    protected int currentIndex = 0;
    /**
     * Holds only the right tab's fragment (intent_int 1), the one refreshed after a publish.
     */
    private JoinActivityFragment joinFragment;
    private TextView publishView;

    @Override
    protected void initData() {
        BaseContext.instance.setReady(true);
        NotificationHelper.getInstance().clearNotifications();
    }

    @Override
    protected void initView() {
        publishView = viewUtils.getView(R.id.publishTv);
        Fragment joinFragment1 = new JoinActivityFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("intent_int", 2);
        joinFragment1.setArguments(bundle1);
        joinFragment = new JoinActivityFragment();
        // The right tab's argument is built by TextBuilder.createBundle under the same
        // "intent_int" key the left tab uses.
        Bundle bundle2 = TextBuilder.createBundle("intent_int", 1);
        joinFragment.setArguments(bundle2);
        ArrayList<Fragment> tabs = new ArrayList<>();
        tabs.add(joinFragment1);
        tabs.add(joinFragment);
        tabGroup = viewUtils.getView(com.alnolin.commonbase.R.id.CommonTab_RG);
        viewPager = viewUtils.getView(com.alnolin.commonbase.R.id.CommonTab_VP);
        leftTab = viewUtils.getView(R.id.CommonTab_Left);
        rightTab = viewUtils.getView(R.id.CommonTab_Right);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabs));
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(currentIndex);
        // Checking the left tab goes through onCheckedChanged, which selects page 0 again.
        // Re-checking an already checked button fires no change, so the two listeners don't call
        // each other forever.
        leftTab.setChecked(true);
        // A limit of 2 keeps both pages alive, so joinFragment still has a view to refresh when
        // the publish result arrives.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 200 (the publish screen) triggers a refresh.
        if (resultCode == RESULT_OK&&requestCode==200){
            if (joinFragment!=null){
                joinFragment.refresh();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the left tab maps to page 1.
        this.currentIndex = checkedId == R.id.CommonTab_Left ? 0 : 1;
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the tab state in step with swipes; the publish button appears only on page 1.
        if (i == 0) {
            leftTab.setChecked(true);
            publishView.setVisibility(View.GONE);
        } else if (i==1) {
            rightTab.setChecked(true);
            publishView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.CommonTab_leftBtn) {
            finish();
        }else if (v.getId()==R.id.publishTv){
            // Request code 200 must match the check in onActivityResult.
            startActivityForResult(new Intent(this,PublishActivityAcitivity.class),200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ready flag set in initData.
        BaseContext.instance.setReady(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_my_activity;
    }
}
