/*
 * Message center with two pages, conversations at index 0 and notifications at index 1, held in a
 * ViewPager kept in sync with a RadioGroup both ways. Checking a tab moves the pager, and swiping
 * to a page checks its tab. An intent_int of 1 opens on the notifications tab. BaseContext is
 * marked ready in initData and cleared in onDestroy, and opening the page clears the notification
 * bar.
 */
package com.alnolin.mine.ui.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.chat.common.message.MessageManager;
import app.im.notify.NotificationHelper;
import app.text.TextBuilder;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.adapter.TabPagerAdapter;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.mine.ui.fragment.ConversationFragment;
import com.alnolin.mine.ui.fragment.NotificationFragment;
import com.ralrolor.projectframe.base.ProjectFragment;

import java.util.ArrayList;

/**
 * 消息页
 */

public class MessageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Index of the page last chosen through a tab; onCheckedChanged writes it.
     */
    protected int currentTab = 0;
    protected RadioGroup tabGroup;
    protected ViewPager viewPager;//滑页类
    protected RadioButton leftTab,centreTab;
    private int startTab;

    @Override
    protected int setContentById() {
        return com.alnolin.mine.R.layout.activity_message;
    }

    @Override
    protected void initView() {
        startTab = getIntent().getIntExtra("intent_int", 0);
        Log.i("Debug-I", TextBuilder.newBuilder("isNotifi  ").append(startTab).toString());
        // The message manager is initialized before the two fragments are created.
        MessageManager.init();
        ConversationFragment msgFragment = new ConversationFragment();
        NotificationFragment notifiFragment = new NotificationFragment();
        // List order fixes the page indices that onCheckedChanged and onPageSelected rely on.
        ArrayList<ProjectFragment> fragmentList = new ArrayList<>();
        fragmentList.add(msgFragment);
        fragmentList.add(notifiFragment);
        tabGroup = (RadioGroup) viewUtils.getView(R.id.CommonTab_RG);
        viewPager = (ViewPager) viewUtils.getView(R.id.CommonTab_VP);
        leftTab = (RadioButton) viewUtils.getView(com.alnolin.mine.R.id.CommonTab_Left);
        centreTab = (RadioButton) viewUtils.getView(com.alnolin.mine.R.id.CommonTab_centre);
        tabGroup.setOnCheckedChangeListener(this);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(this);//注册滑动监听，切换TAB效果
        // The pager starts on page 0; checking centreTab then fires onCheckedChanged, which moves
        // it to page 1.
        viewPager.setCurrentItem(currentTab);
        if(startTab==1){
            centreTab.setChecked(true);
        }else {
            leftTab.setChecked(true);
        }

        // A limit of 2 keeps both pages alive when switching between them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initData() {
        BaseContext.instance.setReady(true);
        NotificationHelper.getInstance().clearNotifications();//清除通知栏消息

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the left tab maps to page 1.
        viewPager.setCurrentItem(currentTab = (checkedId == com.alnolin.mine.R.id.CommonTab_Left ? 0 : 1));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.alnolin.mine.R.id.CommonTab_leftBtn) {
            finish();
        }

    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the tab here calls onCheckedChanged, which sets the same page again.
        if (position == 0) {
            leftTab.setChecked(true);
        } else if (position == 1) {
            centreTab.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the ready flag set in initData does not outlive this activity.
        BaseContext.instance.setReady(false);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
