/*
 * Coach landing screen: it sets up a white navigation bar with a fixed title and opens
 * CoachCheckActivity when the becomeCoach view is clicked.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;

public class CoachActivity extends BaseActivity {

    protected CommonNavBar navBar;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("教练");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.becomeCoach:
                // No "intent_bean" extra is passed here, so CoachCheckActivity loads the
                // application details from the server.
                viewUtils.startActivity(this,CoachCheckActivity.class);
                break;
        }

    }

    @Override
    protected int setContentById() {
        return R.layout.activity_coach;
    }
}
