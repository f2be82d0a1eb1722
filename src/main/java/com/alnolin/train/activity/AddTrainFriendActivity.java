/*
 * Lets the user choose friends to train with from two pages in a ViewPager, followed users and
 * fans, each an AddTrainFriendFragment built with its list type and the users chosen before. The
 * radio tabs and the pager keep each other in step: a tab change moves the pager and a page change
 * checks the tab. The nav bar's right text calls returnSelection, which reads each page's chosen
 * users, merges them without repeating a user_id and returns all three lists; any other nav bar
 * button just finishes.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.alnolin.train.adapter.FragmentListPagerAdapter;
import com.alnolin.train.fragment.AddTrainFriendFragment;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 邀请好友一起训练. Two pages, the users I follow and my fans, each with check boxes. In:
 * "intent_bean" the follows chosen before, "intent_string" the fans chosen before. "完成" returns
 * RESULT_OK with both lists again and, under "intent_int", everyone chosen (each user once).
 */
public class AddTrainFriendActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Built in initData and read again in returnSelection to collect the checked users.
     */
    private AddTrainFriendFragment followFragment;
    private AddTrainFriendFragment fansFragment;
    private ViewPager pager;

    @Override
    protected int setContentById() {
        return R.layout.activity_add_train_friend;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(com.alnolin.commonbase.R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setWhiteBarWithTexts("完成", "邀请好友");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                returnSelection();
            } else {
                finish();
            }
        });
        ((RadioGroup) viewUtils.getView(R.id.CommonTab_RG)).setOnCheckedChangeListener(this);
        pager = (ViewPager) viewUtils.getView(R.id.CommonTab_VP);
    }

    @Override
    protected void initData() {
        // The casts are unchecked; a missing extra gives null, which createPage turns into an
        // empty list.
        followFragment = createPage(1, (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("intent_bean"));
        fansFragment = createPage(2, (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("intent_string"));
        ArrayList<BaseFragment> pages = new ArrayList<>(2);
        pages.add(followFragment);
        pages.add(fansFragment);
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), pages));
        pager.addOnPageChangeListener(this);
        // Checking the left tab at start goes through onCheckedChanged and shows page 0.
        viewUtils.setChecked(R.id.CommonTab_Left, true);
    }

    /**
     * listType 1 lists the users I follow, 2 my fans; chosen are checked from the start.
     */
    private AddTrainFriendFragment createPage(int listType, ArrayList<Map<String, Object>> chosen) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_int", listType);
        // The fragment always receives a list, empty when nothing was chosen before.
        bundle.putSerializable("intent_bean", chosen == null ? new ArrayList<Map<String, Object>>() : chosen);
        AddTrainFriendFragment fragment = new AddTrainFriendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void returnSelection() {
        // New ArrayLists are built from each page's users so the result holds plain copies of the
        // lists.
        ArrayList<Map<String, Object>> follows = new ArrayList<>(followFragment.getUsers());
        ArrayList<Map<String, Object>> fans = new ArrayList<>(fansFragment.getUsers());
        // The merged list starts with every follow; a fan is added only if no entry already in it
        // has the same "user_id". E.g. follows A, B and fans B, C, C give A, B, C: B is already
        // there and the second C matches the first C added.
        ArrayList<Map<String, Object>> all = new ArrayList<>(follows);
        for (Map<String, Object> fan : fans) {
            boolean known = false;
            for (Map<String, Object> user : all) {
                if (MapUtils.getString(user, "user_id").equals(MapUtils.getString(fan, "user_id"))) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                all.add(fan);
            }
        }
        // "intent_bean" and "intent_string" return the per-page selections in the same keys they
        // came in, so they can be passed back in next time.
        setResult(RESULT_OK, new Intent().putExtra("intent_bean", follows).putExtra("intent_string", fans).putExtra("intent_int", all));
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The left tab shows page 0; any other checked id shows page 1.
        pager.setCurrentItem(checkedId == R.id.CommonTab_Left ? 0 : 1);
    }

    @Override
    public void onPageSelected(int position) {
        // Checking the tab fires onCheckedChanged, which then asks for the page that is already
        // shown.
        viewUtils.setChecked(position == 0 ? R.id.CommonTab_Left : R.id.CommonTab_Right, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
    }
}
