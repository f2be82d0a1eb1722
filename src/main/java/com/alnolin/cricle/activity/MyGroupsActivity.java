/*
 * Hosts a GroupFragment in contentLayout and titles the bar by the intent_int extra. A value of 1
 * gives the plain groups title and leaves the fragment without arguments; any other value gives
 * the my-groups title and passes intent_int 2 to the fragment. The right bar icon opens
 * CreateGroupActivity, and the left one closes the screen.
 */
package com.alnolin.cricle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.cricle.R;
import com.alnolin.cricle.fragment.GroupFragment;

public class MyGroupsActivity extends BaseActivity {

    protected CommonNavBar navBar;
    private int listType;

    @Override
    protected int setContentById() {

        return R.layout.activity_my_groups;
    }

    @Override
    protected void initData() {
        // Relies on listType having been read in initView before this runs; a missing extra
        // defaults to 0, so the fragment then gets 2.
        Fragment fragment = new GroupFragment();
        if (listType != 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("intent_int", 2);
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contentLayout, fragment);
        // commitAllowingStateLoss commits even if the activity state was already saved, accepting
        // that this add may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initView() {
        // Read here because both the title below and the fragment arguments in initData depend on
        // it.
        listType = getIntent().getIntExtra("intent_int", 0);
        navBar = (CommonNavBar) viewUtils.findView(R.id.Common_NavBar);
        if (listType == 1) {
            navBar.setWhiteBarWithRightIcon(R.drawable.icon_add_group, "群组");
        } else {
            navBar.setWhiteBarWithRightIcon(R.drawable.icon_add_group, "我的群组");
        }
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            } else if (button == CommonNavBar.NavBarButton.RIGHT_FIRST) {
                startActivity(new Intent(this, CreateGroupActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

}
