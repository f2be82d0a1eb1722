package com.alnolin.live.activity;

import android.support.v4.app.FragmentTransaction;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.live.R;
import com.alnolin.live.fragment.LiveFragment;

/**
 * "More" of the home lives: the live tab (lives now, trainers, replays, start a live) on its own
 * screen.
 */
public class LiveActivity extends BaseActivity {

    @Override
    protected int setContentById() {
        return R.layout.activity_live;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("直播");
    }

    @Override
    protected void initData() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contentLayout, new LiveFragment());
        transaction.commitAllowingStateLoss();
    }
}
