/*
 * Two-page host pairing a RadioGroup with a ViewPager: TrainFragment on the left page and
 * TrainDataFragment on the right. Checking a button moves the pager and records currentTab, and
 * selecting a page checks the matching button, so each control keeps the other in step. It also
 * sets a top background view to the status-bar height and opens the QR scanner from the publish
 * button.
 */
package com.alnolin.train.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.util.CommonUtils;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.QRCodeScanActivity;
import com.alnolin.train.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;

public class TrainsFragment extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private TrainFragment trainFragment; // 运动homl fragment
    private TrainDataFragment dataFragment; // 运动home2 fragment


    protected RadioGroup tabGroup;  // tab 容器
    protected ViewPager tabPager;  //  fragment 容器
    protected RadioButton leftTab;  // 第一个tab
    protected RadioButton rightTab;  // 第2个tab
    private View bgView;  // 顶部背景View
    protected int currentTab = 0;  //当前选中tab


    @Override
    protected void initView() {

        viewHelper.setOnClickListener(R.id.publish,this);

        bgView = viewHelper.findView(R.id.bg_view);
        int statusBarHeight = CommonUtils.getStatusBarHeight(getActivity());
        // Full width, with height equal to the status bar height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);  //状态栏
        bgView.setLayoutParams(layoutParams);


        /**
         *   加载运动页面
         */
        trainFragment = new TrainFragment();
        dataFragment = new TrainDataFragment();
        ArrayList<BaseFragment> arrayList = new ArrayList<>(2);
        arrayList.add(trainFragment);
        arrayList.add(dataFragment);

        // 找到控件
        tabGroup = viewHelper.findView(com.alnolin.commonbase.R.id.CommonTab_RG);
        tabPager =viewHelper.findView(com.alnolin.commonbase.R.id.CommonTab_VP);

        leftTab = viewHelper.findView(com.alnolin.commonbase.R.id.CommonTab_Left);
        rightTab = viewHelper.findView(com.alnolin.commonbase.R.id.CommonTab_Right);

        // 设置相关监听
        tabGroup.setOnCheckedChangeListener(this);
        // Child fragments go through getChildFragmentManager, so they belong to this fragment
        // rather than the activity.
        tabPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), arrayList));
        tabPager.addOnPageChangeListener(this);
        // The pager starts at currentTab; checking leftTab then goes through onCheckedChanged
        // whenever its state changes.
        tabPager.setCurrentItem(currentTab);

        leftTab.setChecked(true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trains;
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 设置选择菜单
        tabPager.setCurrentItem(checkedId == R.id.CommonTab_Left ? 0 : 1);
        currentTab = checkedId == R.id.CommonTab_Left ? 0 : 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publish) {   // 扫一扫
            startActivity(new Intent(getActivity(), QRCodeScanActivity.class));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Setting both buttons leaves exactly one checked. A change here re-enters
        // onCheckedChanged, which selects the same page again.
        leftTab.setChecked(position == 0);
        rightTab.setChecked(position == 1);
    }

}
